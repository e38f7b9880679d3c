/*
 * Click listener that passes its stored bottom sheet to the static BottomSheet.onDismissClick
 * handler.
 */
package unnamed;

import android.view.View;

public class DismissClickListener implements View.OnClickListener
{
	public final BottomSheet sheet;

	public DismissClickListener(BottomSheet sheet)
	{
		this.sheet = sheet;
	}

	@Override
	public void onClick(View view)
	{
		BottomSheet.onDismissClick(sheet);
	}
}
