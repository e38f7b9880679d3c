/*
 * Shows one photo-markup project: a picture plus two lists, one of measurements and one of notes,
 * all drawn from an AllProjectModel. The model is restored from saved state or intent extras;
 * without one, the activity finishes at once. Data is asked for through serviceClient.request with
 * numeric codes. Replies arrive in handleMessage, which copies their fields into project and
 * redraws through displayMarkup. Dialogs are fragments kept under string tags, and hasDialog stops
 * a second copy from opening. The static accessors at the end let the listener and runnable
 * classes read and change this activity's state.
 */
package com.telsatix.toolconnect.htas.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.MeasurementInfo;
import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActionListDialog;
import unnamed.ActionListListener;
import unnamed.AppLog;
import unnamed.AppState;
import unnamed.BleUtil;
import unnamed.ConfirmDeleteDialog;
import unnamed.DeleteClickListener;
import unnamed.ExpandRetryRunnable;
import unnamed.ImageLoader;
import unnamed.ListItem;
import unnamed.ListOptionsDialog;
import unnamed.MarkupAdapter;
import unnamed.NewProjectRunnable;
import unnamed.OptionsCenterDialog;
import unnamed.OptionsClickListener;
import unnamed.OptionsListAdapter;
import unnamed.PermissionRetryRunnable;
import unnamed.PicRefAdapter;
import unnamed.RenameCallback;
import unnamed.RenameFileDialog;
import unnamed.SaveClickListener;
import unnamed.SaveMarkupDialog;
import unnamed.StorageResultRunnable;

/**
 * The detail screen
 *
 */


public class PhotomarkupDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the project picture; tapping it opens the options dialog through onClick.
     */
    public ImageView markupImage ;
    public RecyclerView measureRecycler ;
    /**
     * Filled by displayMarkup with every parsed item whose type is not TYPE_NOTE.
     */
    public PicRefAdapter measureAdapter ;

    public RecyclerView markupRecycler ;
    /**
     * Filled by displayMarkup with the TYPE_NOTE items only.
     */
    public MarkupAdapter markupAdapter ;

    private final static String TAG = "BleFileDetail" ;
    /**
     * Set true in onPause and false in onResume.
     */
    public boolean paused = false ;
    public AllProjectModel project ;
    /**
     * Wall-clock time in milliseconds of the last data load; onResume compares it with
     * AppState.lastSaveTime to decide whether to fetch again.
     */
    public long lastUpdateTime = 0;
    /**
     * Size of the list carried by the last message with what 14.
     */
    public int measureCount = 0 ;
    /**
     * Matched in onActivityResult to pick out the delete flow's result.
     */
    public final int deleteRequestCode = 101 ;
    public TextView titleView ;



    public ImageLoader imageLoader;

    /**
     * Loads the project, builds the custom toolbar, the picture view and both lists, fills the
     * file action menu, and connects to the service. For type 2 projects it then either schedules
     * a first load or shows the carried data at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_detail);

        // Saved state is checked first because handleMessage changes project after creation, and
        // onSaveInstanceState stores that changed copy; the intent extra still holds the model as
        // first passed in.
        if(savedInstanceState != null){
            AndroidLog.d(TAG,"Recovering Existing object...exiting") ;
            project = (AllProjectModel) savedInstanceState.getSerializable("object") ;


            if(project == null ){
                AndroidLog.e(TAG,"NO ref object2...exiting") ;
                // Returning right after finish keeps the rest of onCreate from using a null
                // project.
                finish();
                return;
            }

        }
        else {
            project = (AllProjectModel) getIntent().getSerializableExtra("object") ;


            if(project == null ){
                AndroidLog.e(TAG,"NO ref object1...exiting") ;
                finish();
                return;
            }
        }

        //Set up the action bar
        ActionBar actionBar = getSupportActionBar() ;
        // The custom toolbar, and with it titleView and title, is set up only when the activity
        // has a support action bar.
        if (actionBar != null){
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            LayoutInflater inflater = (LayoutInflater) this.getLayoutInflater();
            View actionBarLayout = inflater.inflate(R.layout.toolbar,null);


            ImageButton add = (ImageButton) actionBarLayout.findViewById(R.id.btn_more) ;
            add.setOnClickListener(this);

            ImageButton back = (ImageButton) actionBarLayout.findViewById(R.id.back_button) ;
            back.setOnClickListener(this);
            Drawable icon = back.getDrawable();
            // The back arrow's drawable is tinted black before it goes back on the button.
            Drawable newIcon = BleUtil.tintDrawable(icon, Color.BLACK);
            back.setImageDrawable(newIcon);


            //set name for the title view
            titleView = (TextView) actionBarLayout.findViewById(R.id.screen_title) ;
            titleView.setText(BleUtil.toTitleCase(project.name));
            // title keeps the raw name while the view shows the title-cased form; getScreenTitle
            // hands out the raw one.
            title = project.name ;
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarLayout, params);
            actionBar.setElevation(0.0f);

            // The inflated custom view's parent is cast to Toolbar so its default content insets
            // and padding can be reduced to almost zero.
            Toolbar parent =(Toolbar) actionBarLayout.getParent();
            parent.setContentInsetsAbsolute(0,1) ;
            parent.setPadding(0,0,0,0);

        }

        markupImage = (ImageView) findViewById(R.id.photo_tag) ;
        markupImage.setOnClickListener(this);

        measureAdapter = new PicRefAdapter();
        // Measurements go into the view with id markup_recycler, and notes further down into
        // measurement_recycler.
        measureRecycler = (RecyclerView) findViewById(R.id.markup_recycler);
        measureRecycler.setHasFixedSize(true);


        LinearLayoutManager rllm = new LinearLayoutManager(this) ;
        measureRecycler.setLayoutManager(rllm);
        measureRecycler.setAdapter(measureAdapter);


        LinearLayoutManager mllm = new LinearLayoutManager(this) ;
        markupAdapter =new MarkupAdapter( new ArrayList<>());
        markupRecycler = (RecyclerView) findViewById(R.id.measurement_recycler);
        markupRecycler.setHasFixedSize(true);
        markupRecycler.setLayoutManager(mllm);
        markupRecycler.setAdapter(markupAdapter);


        // Vertical divider shared by both lists
        DividerItemDecoration divider = new DividerItemDecoration(
                measureRecycler.getContext(), 1);
        // One decoration instance is added to both lists, so a change to its drawable shows in
        // both.
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.horizontal_line));

        measureRecycler.addItemDecoration(divider);
        markupRecycler.addItemDecoration(divider);

        // The shared image loader comes from the application and is used by displayMarkup for the
        // project picture.
        imageLoader = ToolConnectApplication.getInstanceManager();

        // Each entry holds an action key, a localized label, icon 0 and false; the adapter built
        // from this list is reused each time showFileActionDialog runs.
        fileActionItems = new ArrayList<>();
        fileActionItems.add(new ListItem("RENAME", getString(R.string.rename_file),0,false));
        fileActionItems.add(new ListItem("SHARE", getString(R.string.share_file),0,false));
        fileActionItems.add(new ListItem("DELETE", getString(R.string.file_menu_delete),0,false));

        fileActionAdapter = new OptionsListAdapter(fileActionItems) ;


        // Stamping the time right after connecting means onResume only fetches again when a save
        // is recorded after this point.
        connectService() ;
        lastUpdateTime = new Date().getTime();
        // Only type 2 projects are loaded here. A new one is fetched after a 500 ms delay by
        // NewProjectRunnable; any other is shown at once from the data the model already carries.
        if(project.type == 2 ){

            boolean isNew = getIntent().getBooleanExtra("IS_NEW",false) ;
            AppLog.d(TAG," is new pr " + isNew + " , " + project.id) ;

            if(isNew) {

                AppLog.d(TAG,"New project "+project.id) ;

                handler.postDelayed(new NewProjectRunnable(this),500) ;

            }
            else {
                displayMarkup() ;

            }
        }


    }

    /**
     * Sends request 14 with no payload; a message with what 14 carries a list, and its size goes
     * into measureCount.
     */
    public final void requestMeasureCount(){
        serviceClient.request(14,null);
    }

    /**
     * Sends request 10 with the project id as an Integer, and only for type 2 projects with a
     * non-empty id. An id that is not a decimal number makes the Integer constructor throw
     * NumberFormatException.
     */
    public final void requestMeasure(){

        if(project == null ) return ;
        if(project.type == 2) {

            if (project.id != null && !project.id.isEmpty()) {
                AppLog.d(TAG, "Request for get measure for " + project.id);
                serviceClient.request(10, new Integer(project.id));
            }
        }
    }

    /**
     * Parses project.measureData and splits the items by type: for example three items, one of
     * them a note, give two measurements and one note. Adapters are refilled only when parsing
     * gives a non-empty list, so an empty or null result leaves the earlier items on screen.
     */
    public final void displayMarkup(){

        if(project != null ){
            AndroidLog.d(TAG,"Measure string "+project.measureData) ;
            List<ListItem> _list = PicRefAdapter.parseItems(project.measureData);


            List<ListItem> measurements = new ArrayList<>();
            List<ListItem> notes = new ArrayList<>();


            if(_list != null && !_list.isEmpty()) {
                for(ListItem item: _list){

                    if(item.type == ListItem.TYPE_NOTE){
                        notes.add(item);
                    }
                    else measurements.add(item);
                }
                measureAdapter.setItems(measurements);
                markupAdapter.setItems(notes);
            }

            if(project.fileName != null ){

                try {
                    String imageFile = getFilesDir().toString() + File.separator + project.fileName + "_original";
                    imageLoader.displayImage("file://" + imageFile, markupImage, BleUtil.createDisplayOptions());
                }
                catch (Exception e){
                    AppLog.e(TAG, "Error while getting the markup image");
                }


            }

        }

    }
    /**
     * Checks the storage write permission and requests it when missing.
     * @return true if the permission is already granted
     */
    public final boolean checkStoragePermission(){
        boolean hasPermissions =
                (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);

        // Request code 122 comes back in onRequestPermissionsResult. While that request is pending
        // this returns false, so the flow goes on in that callback instead of in the caller.
        if(!hasPermissions) ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                122) ;
        else return true ;

        return false ;

    }


    /**************
     * OPTIONS DIALOG
     */

    public String optionsCenterTag = "OPTIONS_CENTER_DIALOG" ;

    /**
     * Rebuilt on each showOptionsDialog call; getOptionItems returns the latest list.
     */
    public ArrayList<ListItem> optionItems ;
    public OptionsListAdapter optionsAdapter ;


    /**
     * File action dialog
     */
    public String deleteFileTag = "DELETE_FILE_DIALOG" ;


    /**
     * This tag is used both to find an earlier file action dialog and to show the new one.
     */
    public String optionsTag = "OPTIONS_DIALOG" ;
    public ArrayList<ListItem> fileActionItems ;
    public OptionsListAdapter fileActionAdapter ;


    public String renameFileTag = "RENAME_FILE_DIALOG" ;


    /**
     * Set from outside through setRenameInput and read back through getRenameInput.
     */
    public EditText renameInput ;



    /**
     * Builds a fresh three-item menu, with the keys EXPAND, REPLACE and DELETE, and its adapter on
     * every call. It shows the menu in an OptionsCenterDialog that is also given the project.
     */
    public final void showOptionsDialog(){

        Fragment existing = getSupportFragmentManager().findFragmentByTag(optionsCenterTag) ;
        if(existing != null){
            // dismissAllowingStateLoss() is called on any fragment already under this tag before the new dialog is
            // shown. Every exception, including a ClassCastException, is ignored.
            try {
                ((OptionsCenterDialog) existing).dismissAllowingStateLoss();
            }
            catch (Exception e){}

        }

        // A new list and adapter are made each time, so the dialog never shares items with one
        // shown before.
        optionItems = new ArrayList<>();


        optionItems.add(new ListItem(  "EXPAND",getString(R.string.expand_markup_image), R.drawable.ic_open_in_browser_grey600_24dp,false));
        optionItems.add(new ListItem(  "REPLACE",getString(R.string.change_markup_image), R.drawable.ic_photo_browser_grey600_24dp,false));
        optionItems.add(new ListItem(  "DELETE",getString(2131821012), R.drawable.ic_delete_grey600_24dp,false));

        optionsAdapter = new OptionsListAdapter(optionItems) ;

        // The click listener holds this activity, so item taps can reach it through the static
        // accessors.
        OptionsCenterDialog dialog = OptionsCenterDialog.newInstance(optionsAdapter,new OptionsClickListener(PhotomarkupDetailActivity.this),
                project) ;

        dialog.show(getSupportFragmentManager(),optionsCenterTag);

    }

    /**
     * Name of the file under getFilesDir() that saveMarkupToUri exports; set through
     * setExportFileName.
     */
    public String exportFileName ;
    /**
     * Opens the chosen document for writing and copies the private file named by exportFileName
     * into it. It then copies the same file into the external cache directory under the same name.
     * If the document copy throws, the cache copy is skipped, and the finally block still closes
     * the stream and descriptor.
     */
    public final void saveMarkupToUri(Uri uri) throws IOException {

        ParcelFileDescriptor pfd =
                getContentResolver().openFileDescriptor(uri, "w");

        FileOutputStream fileOutputStream = null ;

        try {
            //Write the markup file to the selected document
            fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            File file =new File(getFilesDir()+"/"+exportFileName) ;
            copyToStream(file, fileOutputStream);
            //Make a copy in cache
            File cacheFile = new File(getExternalCacheDir()+"/"+exportFileName) ;
            copyFile(file,cacheFile);
        }
        finally {
            if(fileOutputStream != null) fileOutputStream.close();
            if(pfd != null) pfd.close();
        }


    }

    /**
     * Copies the whole file in one channel transfer from offset 0 to the source size.
     * FileOutputStream truncates or creates the target, so an existing file at to is replaced.
     * try-with-resources closes the channels and streams in reverse order, even when the copy
     * throws.
     */
    public final void copyFile(File from, File to) throws IOException {


        try(FileInputStream is = new FileInputStream(from);
            FileOutputStream  os = new FileOutputStream(to);
            FileChannel in = is.getChannel();
            FileChannel out = os.getChannel()
        ){

            in.transferTo(0, in.size(), out);

        }
    }
    /**
     * Copies the file into the given stream and closes the stream.
     * @param src file to copy
     * @param streamOut destination stream
     * @throws IOException if the copy fails
     */
    public final void copyToStream(File src, FileOutputStream streamOut) throws IOException {


        // Uses the destination stream's own channel, so the bytes go straight into the descriptor
        // opened in saveMarkupToUri.
        try(FileInputStream is = new FileInputStream(src);
            FileChannel in = is.getChannel();
            FileChannel out = streamOut.getChannel()
        ){

            in.transferTo(0, in.size(), out);
            streamOut.close();

        }
    }


    /**
     * Closes any dialog already under optionsTag, then shows an ActionListDialog built from
     * fileActionAdapter. Its width comes from a dimension resource in pixels.
     */
    public final void showFileActionDialog(){

        //Dismiss any existing dialogs
        Fragment existing = getSupportFragmentManager().findFragmentByTag(optionsTag) ;
        if(existing != null){
            try {

                ((ListOptionsDialog) existing).dismissAllowingStateLoss();
            }
            catch (Exception e){}

        }

        int width = getResources().getDimensionPixelSize(R.dimen.options_dialog_width) ;
            ActionListDialog dialog = ActionListDialog.newInstance(fileActionAdapter,
                    new ActionListListener(this),width);

            dialog.show(getSupportFragmentManager(),optionsTag);


    }

    public String saveTag = "SAVE_DIALOG" ;
    /**
     * Does nothing when there is no project or a save dialog is already showing. Any exception
     * from show is ignored, such as the one the fragment manager throws once state has been saved.
     */
    public final void showSaveDialog(){

        if(project != null && !hasDialog(saveTag)){

            //Display save dialog
            SaveMarkupDialog dialog = SaveMarkupDialog.newInstance(new SaveClickListener(PhotomarkupDetailActivity.this)
                    ,project);

            try {
                dialog.show(getSupportFragmentManager(),saveTag);
            }
            catch (Exception e){

            }
        }

    }

    /**
     * Handles messages from the project service.
     * @param msg the received message
     * @return always false
     */
    @Override
    public boolean handleMessage(Message msg) {
        AppLog.d(TAG, "handleMessage " + msg.what);
        // The progress indicator is hidden for every message, before the switch.
        hideProgress() ;
        switch (msg.what) {
            // Message 22 closes the screen.
            case 22:
                finish();
                break ;
            // For message 201, arg1 0 with obj true schedules PermissionRetryRunnable and arg1 1
            // schedules ExpandRetryRunnable, both after 400 ms. obj is unboxed to boolean, so a
            // null obj throws.
            case 201:
                if(handler == null) return false;
                hideProgress() ;
                if(msg.arg1 == 0 ){

                    boolean onlyOnce = (boolean)msg.obj ;
                    if (onlyOnce) {

                        handler.postDelayed(new PermissionRetryRunnable(this), 400);

                    }
                }
                else if(msg.arg1 == 1 ){

                    handler.postDelayed(new ExpandRetryRunnable(PhotomarkupDetailActivity.this),400) ;
                }

                break;

            // Message 21 carries a MeasurementInfo whose fields replace the project's. The numeric
            // id becomes a string by concatenation, for example 7 gives "7". The group and count
            // requests follow, then a redraw; unlike message 10, this path leaves the title as it
            // was.
            case 21:

                if (msg.obj != null) {
                    lastUpdateTime = new Date().getTime();
                    MeasurementInfo groupingRefInfo = (MeasurementInfo) msg.obj;


                    project.id = ""+ groupingRefInfo.getId() ;
                    project.name = groupingRefInfo.getName() ;
                    project.description = groupingRefInfo.getDescription() ;
                    project.measureData = groupingRefInfo.getMeasureData() ;
                    project.timestamp = groupingRefInfo.getTimestamp() ;
                    project.groupId = groupingRefInfo.getGroupId() ;
                    project.category = groupingRefInfo.getCategory() ;

                    requestGroup(project.groupId);
                    // requestGroup sets groupId to null when it is empty. Reading it again from
                    // the reply puts back the reply's own value, for example an empty string
                    // instead of null.
                    project.groupId = groupingRefInfo.getGroupId() ;

                    requestMeasureCount();
                    displayMarkup() ;

                } else {
                    //Could not find request the file now
                    AppLog.e(TAG, "Got measure null object ");

                }
                break ;

            // Message 10 carries a PictureReferenceInfo. Unlike message 21 it also updates
            // fileName, the toolbar title and title, so displayMarkup loads the matching picture.
            case 10:
                if (msg.obj != null) {

                    lastUpdateTime = new Date().getTime();
                    PictureReferenceInfo groupingRefInfo = (PictureReferenceInfo) msg.obj;


                    project.name = groupingRefInfo.getName() ;
                    project.timestamp = groupingRefInfo.getTimestamp() ;
                    project.groupId = groupingRefInfo.getGroupId() ;
                    project.fileName = groupingRefInfo.getFileName() ;
                    project.measureData = groupingRefInfo.getMeasureData() ;
                    project.description = groupingRefInfo.getDescription() ;

                    AppLog.d(TAG,groupingRefInfo.getMeasureData()) ;
                    requestGroup(project.groupId);

                    titleView.setText(BleUtil.toTitleCase(project.name));

                    title = project.name ;
                    requestMeasureCount();
                    displayMarkup() ;

                    // Clears the IS_NEW extra on the intent so any later read of it treats the
                    // project as already loaded.
                    getIntent().putExtra("IS_NEW",false) ;
                }
                break ;

            case 14:

                if(msg.obj != null){

                    // Only the list's size is kept; its elements are not read.
                    List counts = (List) msg.obj ;
                    measureCount = counts.size() ;

                }
                break ;

            case 12:

                // Message 12 triggers a fresh fetch of the project through requestMeasure.
                requestMeasure();

                break ;
            default:

            break;

        }

        // false is returned for every message, handled or not.
        return false;
    }

    /**
     * Sends request 15 with a non-empty group id. A null or empty id sends nothing and clears both
     * groupId and groupName on the project.
     */
    public final void requestGroup(String newGroup){

        AppLog.d(TAG, "Requesting group "+ newGroup) ;

        if(newGroup != null && !newGroup.isEmpty()) {
            serviceClient.request(15, newGroup);
        }
        else {
            project.groupId = null ;
            project.groupName = null ;
        }


    }

    /**
     * Handles two results. Request 101 with RESULT_OK and ARG_RETURN "DELETE" opens the delete
     * confirmation, and a failure there shows a toast and is logged. Request 201 needs a non-null
     * intent with data, and its Uri goes to StorageResultRunnable on the UI thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if(requestCode == deleteRequestCode){

            if(resultCode == RESULT_OK){

                String action = intent.getStringExtra("ARG_RETURN") ;

                if("DELETE".equals(action)) {

                    try {
                        confirmDelete(project);
                    }
                    catch (Exception e){
                        Toast.makeText(this,getString(R.string.deleting_failed),Toast.LENGTH_SHORT).show();
                        AppLog.e(TAG,"Exception while deleting ",e) ;
                    }
                }

            }
        }
        else if(intent != null && requestCode == 201 ){
            AppLog.d(TAG, "Result from Storage framework " + intent);

            if(intent.getData() == null) return ;

            Uri uri = intent.getData();
            runOnUiThread(new StorageResultRunnable(this, uri));


        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared again in onResume.
        paused = true ;
    }

    @Override
    public void onResume() {


        super.onResume();
        //starting afresh
        paused = false ;
        // Refetches only when AppState.lastSaveTime is newer than the last load. Then it adopts
        // that time, so the same change is not fetched twice.
        if(lastUpdateTime < AppState.lastSaveTime) {
            // The time adopted here is the save time, not the current time.
            requestMeasure();
            lastUpdateTime = AppState.lastSaveTime ;
        }
    }

    /**
     * Raw project name, set in onCreate and by message 10.
     */
    public String title ;
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //We need to save the current project state
        if(savedInstanceState != null && project != null ){
            savedInstanceState.putSerializable("object",project);

        }
    }

    /**
     * Opens a RenameFileDialog for m, passing opr as its first argument and null as its second. It
     * does nothing when m is null or a rename dialog is already showing.
     */
    public void showRenameDialog(AllProjectModel m, String opr){

        AppLog.d(TAG,"showFileRename") ;
        if(m != null && !hasDialog(renameFileTag)){

            //Display rename dialog
            RenameFileDialog dialog = RenameFileDialog.newInstance(opr,null,
                    m,new RenameCallback(this) );

            dialog.show(getSupportFragmentManager(),renameFileTag);
        }


    }

    /**
     * Returns early when measureRecycler is null, meaning onCreate stopped before building the
     * lists, or when a delete dialog is already showing. The listener is given the file to delete.
     */
    public final void confirmDelete(AllProjectModel file){

        if(measureRecycler == null || hasDialog(deleteFileTag)) return ;

        String message = getString(R.string.delete_markup_msg);
        DeleteClickListener deleteClickListener = new DeleteClickListener(PhotomarkupDetailActivity.this,file ) ;

        ConfirmDeleteDialog dialog = ConfirmDeleteDialog.newInstance(getString(R.string.delete_markup), message,
                deleteClickListener ,getString(R.string.delete_markup),getString(R.string.delete_cancel));

        dialog.show(getSupportFragmentManager(),deleteFileTag);

    }

    @Override
    public void onClick(View v) {

        // The back button finishes, the picture opens the options dialog, and the more button
        // opens the file action dialog; other ids are ignored.
        switch (v.getId()){
            case R.id.back_button :
                finish();
                break ;
            case R.id.photo_tag :

                showOptionsDialog();
                break ;
            case R.id.btn_more :
                showFileActionDialog();
                break ;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request 122, the storage permission, is handled. A grant opens the save dialog,
        // while a denial or a cancelled request (empty arrays) shows a long toast.
        switch (requestCode) {
            case 122: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showSaveDialog() ;
                } else {

                    Toast.makeText(PhotomarkupDetailActivity.this,getString(R.string.markup_export_permission_denied),Toast.LENGTH_LONG).show();


                }
                return;
            }
        }
    }

    /**
     * Reports false when measureRecycler is null, that is before onCreate reached the list setup;
     * otherwise it reports whether any fragment is registered under the tag.
     */
    public boolean hasDialog(String dialogTag){
        if(measureRecycler == null) return false;
        return getSupportFragmentManager().findFragmentByTag(dialogTag) != null ;

    }

    // Static accessors used by the dialog listeners and runnables

    public static AllProjectModel getProject(PhotomarkupDetailActivity activity) {
        // Returns the live model, not a copy, so changes made by callers show up here.
        return activity.project;
    }

    public static EditText getRenameInput(PhotomarkupDetailActivity activity) {
        return activity.renameInput;
    }

    public static String getExportFileName(PhotomarkupDetailActivity activity) {
        return activity.exportFileName;
    }

    public static String getScreenTitle(PhotomarkupDetailActivity activity) {
        return activity.title;
    }

    public static ArrayList<ListItem> getOptionItems(PhotomarkupDetailActivity activity) {
        return activity.optionItems;
    }

    public static ArrayList<ListItem> getFileActionItems(PhotomarkupDetailActivity activity) {
        return activity.fileActionItems;
    }

    public static boolean checkStoragePermission(PhotomarkupDetailActivity activity) {
        // Has the same outcome as the instance method: it may start a permission request and
        // return false.
        return activity.checkStoragePermission();
    }

    public static void showSaveDialog(PhotomarkupDetailActivity activity) {
        activity.showSaveDialog();
    }

    public static void saveMarkupToUri(PhotomarkupDetailActivity activity, Uri uri) throws IOException {
        activity.saveMarkupToUri(uri);
    }

    /**
     * Returns the input it stored so the caller can use the value in the same expression.
     */
    public static EditText setRenameInput(PhotomarkupDetailActivity activity, EditText input) {
        activity.renameInput = input;
        return input;
    }

    /**
     * Stores the name that saveMarkupToUri will export and returns it unchanged.
     */
    public static String setExportFileName(PhotomarkupDetailActivity activity, String fileName) {
        activity.exportFileName = fileName;
        return fileName;
    }

    public static void copyFile(PhotomarkupDetailActivity activity, File from, File to) throws IOException {
        // Any IOException from the copy passes straight to the caller.
        activity.copyFile(from, to);
    }

    public static void confirmDelete(PhotomarkupDetailActivity activity, AllProjectModel file) {
        // Takes the same early exits as the instance method when the lists are missing or a delete
        // dialog is already open.
        activity.confirmDelete(file);
    }
}
