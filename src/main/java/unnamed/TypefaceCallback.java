package unnamed;

import android.graphics.Typeface;

/**
 * Font callback for {@link FontAppearance}: stores the retrieved font, marks it as resolved and
 * notifies the {@link FontResolvedCallback}; on failure it marks the font as resolved and passes
 * the reason on.
 */
public class TypefaceCallback extends FontResources.FontCallback {
    public final FontAppearance view;
    public final FontResolvedCallback callback;

    public TypefaceCallback(FontAppearance view, FontResolvedCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        // The retrieved typeface is recreated with the view's text style before it is stored and
        // reported.
        FontAppearance.setFont(view, Typeface.create(typeface, view.textStyle));
        FontAppearance.setFontResolved(view, true);
        this.callback.onFontResolved(FontAppearance.getFont(view), false);
    }

    @Override
    public void onFontRetrievalFailed(int i) {
        // The font is marked resolved on failure too, so it counts as settled either way.
        FontAppearance.setFontResolved(view, true);
        this.callback.onFontFailed(i);
    }
}
