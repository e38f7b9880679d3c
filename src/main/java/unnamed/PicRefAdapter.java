/*
 * Shows measurement and text entries in a RecyclerView, each row a title and a subtitle.
 * parseItems turns a JSON document into ListItems. Version 1.1.0 documents list typed objects
 * whose details hold sides of measurements, while other documents use a meta array with
 * measurements or text. Measurements are formatted in the current unit system through BleUtil and
 * joined with " x ". Callers pass the parsed list to setItems, which replaces the adapter's list
 * and refreshes the rows.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicRefAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static String logTag = "PicRefCalculationsAdapter";
    public List<ListItem> items;
    /**
     * calculator and unitSystem are read once when the adapter is created. The parsing methods
     * build or receive their own UnitPreferences instead.
     */
    public UnitPreferences calculator = new UnitPreferences(ToolConnectApplication.sharedContext);
    public String unitSystem = this.calculator.getUnitSystem();

    public void setItems(List<ListItem> list) {
        try {
            // The old list is cleared in place before it is replaced, so anything else holding
            // that same list sees it emptied.
            if (this.items != null && !this.items.isEmpty()) {
                this.items.clear();
            }
            this.items = null;
            this.items = list;
            // Any Exception or Error in these steps is swallowed, so a failure here skips the
            // refresh without reporting anything.
            notifyDataSetChanged();
        } catch (Exception | Error unused) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are inflated from a fixed layout without being attached to the parent; RecyclerView
        // attaches them itself.
        return new PicRefViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(2131492934, viewGroup, false));
    }

    /**
     * Holds the title and subtitle views of one row, both given the typeface from FontProvider.
     */
    public static class PicRefViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;

        public PicRefViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(2131297488);
            this.subtitle = (TextView) view.findViewById(2131297589);
            this.title.setTypeface(FontProvider.getTypeface());
            this.subtitle.setTypeface(FontProvider.getTypeface());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // A null item leaves the holder's views as they were, so a recycled row keeps showing its
        // previous text.
        ListItem listItem = this.items.get(i);
        if (listItem != null) {
            // The cast holds because onCreateViewHolder only creates PicRefViewHolder instances.
            PicRefViewHolder picRefViewHolder = (PicRefViewHolder) viewHolder;
            picRefViewHolder.title.setText(listItem.title);
            picRefViewHolder.subtitle.setText(listItem.subtitle);
        }
    }

    /**
     * Returns null for null input or any exception during parsing. Otherwise it returns a list
     * sorted by ListItemComparator, which is empty when neither the version nor the meta branch
     * applies.
     */
    public static List<ListItem> parseItems(String str) {
        if (str == null) {
            return null;
        }
        try {
            JSONObject jSONObject2 = new JSONObject(str);
            ArrayList arrayList = new ArrayList();
            String optString = jSONObject2.optString("version");
            UnitPreferences unitPreferences = new UnitPreferences(ToolConnectApplication.sharedContext);
            // The version comparison ignores case; every other version falls through to the meta
            // branch.
            if ("1.1.0".equalsIgnoreCase(optString)) {
                JSONArray optJSONArray = jSONObject2.optJSONArray("objects");
                // If a 1.1.0 document has no objects array, optJSONArray returns null and length()
                // throws. The catch below then makes the whole parse return null.
                if (optJSONArray.length() > 0) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        JSONObject jSONObject3 = optJSONArray.getJSONObject(i);
                        // A picref_text object becomes one text item. getString throws when text
                        // is missing, which aborts the whole parse.
                        if ("picref_text".equalsIgnoreCase(jSONObject3.optString("type"))) {
                            ListItem listItem = new ListItem();
                            listItem.title = jSONObject3.optString("name");
                            listItem.type = ListItem.TYPE_TEXT;
                            listItem.subtitle = jSONObject3.getString("text");
                            arrayList.add(listItem);
                        } else {
                            // Details come either as an array of arrays of side-holding objects or
                            // as a single object; optJSONArray returns null in the object case.
                            JSONArray optJSONArray2 = jSONObject3.optJSONArray("details");
                            if (optJSONArray2 == null || optJSONArray2.length() <= 0) {
                                AndroidLog.d(logTag, "1.1.0 no details object");
                                // A details object yields one item; when details is absent or is
                                // an empty array, nothing is added for this object.
                                JSONObject optJSONObject = jSONObject3.optJSONObject("details");
                                if (optJSONObject != null) {
                                    ListItem listItem2 = new ListItem();
                                    parseSides(optJSONObject, listItem2, unitPreferences);
                                    arrayList.add(listItem2);
                                }
                            } else {
                                AndroidLog.d(logTag, "1.1.0 detailsArray");
                                // Each inner array becomes one item, and parseSides appends the
                                // sides of every object in it to that item's subtitle.
                                for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                                    ListItem listItem3 = new ListItem();
                                    JSONArray jSONArray2 = optJSONArray2.getJSONArray(i2);
                                    for (int i3 = 0; i3 < jSONArray2.length(); i3++) {
                                        parseSides(jSONArray2.getJSONObject(i3), listItem3, unitPreferences);
                                    }
                                    arrayList.add(listItem3);
                                }
                            }
                        }
                    }
                }
            } else if (!jSONObject2.isNull("meta")) {
                // This branch runs only when meta is present and not JSON null.
                AndroidLog.d(logTag, "old version");
                JSONArray optJSONArray3 = jSONObject2.optJSONArray("meta");
                if (optJSONArray3.length() > 0) {
                    for (int i4 = 0; i4 < optJSONArray3.length(); i4++) {
                        JSONObject jSONObject4 = optJSONArray3.getJSONObject(i4);
                        if (jSONObject4 != null) {
                            ListItem listItem4 = new ListItem();
                            listItem4.title = jSONObject4.optString("name");
                            // An entry with measurements is used before text, and an entry with
                            // neither is dropped.
                            if (jSONObject4.has("measurements")) {
                                listItem4.subtitle = formatMeasurements(jSONObject4.optJSONArray("measurements"), unitPreferences.getUnitSystem());
                                arrayList.add(listItem4);
                            } else if (jSONObject4.has("text")) {
                                listItem4.type = ListItem.TYPE_TEXT;
                                listItem4.subtitle = jSONObject4.getString("text");
                                arrayList.add(listItem4);
                            }
                        }
                    }
                }
            }
            // Sorting runs on whatever either branch collected.
            Collections.sort(arrayList, new ListItemComparator());
            return arrayList;
        } catch (Exception e) {
            Logger.error(logTag, "JSON Exception ", e);
            return null;
        }
    }

    @Override
    public int getItemCount() {
        List<ListItem> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Formats each entry's measurement in the given unit system and joins the results with " x ".
     * For example, three entries give "a x b x c", and null input gives an empty string.
     */
    public static String formatMeasurements(JSONArray jSONArray, String str) {
        if (jSONArray == null) {
            return "";
        }
        String str2 = "";
        for (int i = 0; i < jSONArray.length(); i++) {
            try {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                // Entries with an empty measurement are skipped. A missing key or a non-object
                // entry throws, is logged by the catch below, and the loop moves on to the next
                // entry.
                if (!jSONObject.getString("measurement").isEmpty()) {
                    MeasurementDetail measurementDetail = new MeasurementDetail();
                    measurementDetail.setId(null);
                    measurementDetail.setMeasurement(jSONObject.getString("measurement"));
                    if (str2 == null || str2.isEmpty()) {
                        str2 = BleUtil.formatMeasurement(measurementDetail, str);
                    } else {
                        str2 = str2 + " x " + BleUtil.formatMeasurement(measurementDetail, str);
                    }
                }
            } catch (Exception e) {
                Logger.error(logTag, "Json parse exception ", e);
            }
        }
        return str2;
    }

    /**
     * Appends every side of one details object to the item's subtitle. The title is reset to this
     * object's name on each side, so the last object with sides decides the title.
     */
    public static void parseSides(JSONObject jSONObject, ListItem listItem, UnitPreferences unitPreferences) throws JSONException {
        // getJSONArray throws when sides is missing, and parseItems then returns null for the
        // whole document.
        JSONArray jSONArray = jSONObject.getJSONArray("sides");
        for (int i = 0; i < jSONArray.length(); i++) {
            listItem.title = jSONObject.optString("name");
            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
            String optString = jSONObject2.optString("precisionEnum");
            MeasurementDetail measurementDetail = new MeasurementDetail();
            measurementDetail.setId(null);
            measurementDetail.setMeasurement(jSONObject2.getString("measurement"));
            // The precision codes ft_32 or m_4, compared ignoring case, select the ft_32/m_4 pair;
            // any other value, including a missing one, selects ft_16/m_3.
            if ("ft_32".equalsIgnoreCase(optString) || "m_4".equalsIgnoreCase(optString)) {
                measurementDetail.setImperialPrecision("ft_32");
                measurementDetail.setMetricPrecision("m_4");
            } else {
                measurementDetail.setImperialPrecision("ft_16");
                measurementDetail.setMetricPrecision("m_3");
            }
            // The separator is added only when the subtitle already holds text, so two sides give
            // "A x B"; a null subtitle starts as empty.
            if (listItem.subtitle != null) {
                listItem.subtitle += " x ";
            } else {
                listItem.subtitle = "";
            }
            listItem.subtitle += BleUtil.formatMeasurement(measurementDetail, unitPreferences.getUnitSystem());
        }
    }
}
