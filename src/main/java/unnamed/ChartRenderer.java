/*
 * Base for chart renderers tied to one chart spec of type S and an optional label style. render
 * always calls prepare on the spec before handing the frame to the subclass's drawFrame.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class ChartRenderer<S extends ChartSpec> {

  public S mChart;

  public LabelStyle mLabelStyle;

  public ChartRenderer(S chart) {
    mChart = chart;
  }

  public void setStyle(LabelStyle style) {
    this.mLabelStyle = style;
  }

  public void render(Canvas canvas, float progress) {
    mChart.prepare();
    drawFrame(canvas, progress);
  }

  public abstract void drawFrame(Canvas canvas, float progress);

  public abstract int getOffset();

  public abstract int getSize();

  public abstract void drawItem(Canvas canvas, Paint paint, float x, float y, int index);

  public abstract void drawLabels(Canvas canvas, Paint paint);
}
