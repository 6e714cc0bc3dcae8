/*
 * Loads the app's custom fonts from assets and applies them to views, activities, paints and chart
 * text objects, but only while the current language is English. Otherwise the view and activity
 * calls do nothing, and paint and chart text fall back to Android fonts. init must run first: it
 * builds the single instance, gives the medium collection to TypefaceHelper as its default, sets
 * the enabled flag and then rebuilds the WebStylesUtils templates that read that flag. Container
 * classes bind a collection kind to one view or a list of views and apply it later through
 * typeface(container). The CSS strings declare the same font files for HTML built by
 * WebStylesUtils.
 */
package com.evveto.forextrader.utils;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.evveto.forextrader.charts.fenvetro.TypefaceUpdatableObject;
import com.evveto.forextrader.general.ResourceManager;
import com.norbsoft.typefacehelper.TypefaceCollection;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;

public class TypefaceManager
{
    /**
     * Each name serves both as the asset file name under fonts/ with .otf appended and as the CSS
     * font-family used in the web styles.
     */
    public static final String cstrGothamNarrowMedium = "GothamNarrow-Medium";
    public static final String cstrGothamNarrowLight = "GothamNarrow-Light";
    public static final String cstrGothamNarrowBook = "GothamNarrow-Book";
    public static final String cstrGothamNarrowBold = "GothamNarrow-Bold";

    public static final String cstrCSSFontStyleGNMedium = "@font-face {font-family: " + cstrGothamNarrowMedium + "; src: url(\"file:///android_asset/fonts/" + cstrGothamNarrowMedium + ".otf\")}";
    public static final String cstrCSSFontStyleGNLight = "@font-face {font-family: " + cstrGothamNarrowLight + "; src: url(\"file:///android_asset/fonts/" + cstrGothamNarrowLight + ".otf\")}";
    public static final String cstrCSSFontStyleGNRegular = "@font-face {font-family: GothamNarrow-Book; src: url(\"file:///android_asset/fonts/" + cstrGothamNarrowBook + ".otf\")}";
    public static final String cstrCSSFontStyleGNBold = "@font-face {font-family: " + cstrGothamNarrowBold + "; src: url(\"file:///android_asset/fonts/" + cstrGothamNarrowBold + ".otf\")}";

    /**
     * MEDIUM_COLLECTION maps to the field defaultNormalTC, as getTypefaceCollection shows.
     */
    public enum TypefaceCollectionKind
    {
        MEDIUM_COLLECTION, LIGHT_COLLECTION, REGULAR_COLLECTION;
    }

    /**
     * Set only by checkAvailability during init and false before it, so until then every apply
     * method either does nothing or falls back.
     */
    private static boolean enabled;
    /**
     * Replaced on every init call, and each call reloads all typefaces from assets.
     */
    private static TypefaceManager instance;

    public static void init(AssetManager assets)
    {
        instance = new TypefaceManager(assets);
        // TypefaceHelper needs a default collection for typeface(view) and typeface(activity)
        // calls without an explicit one; the medium one is used.
        TypefaceHelper.init(instance.getTypefaceCollection(TypefaceCollectionKind.MEDIUM_COLLECTION));
        checkAvailability();

        // Must come after checkAvailability because the templates read isEnabled.
        WebStylesUtils.updateWebStyles();
    }

    private TypefaceCollection defaultLightTC, defaultNormalTC, defaultRegularTC;
    private Typeface defaultChartTextTypeface;

    /**
     * Each collection uses a different weight for the normal style and the same bold file for the
     * bold style, so bold text looks alike in all three.
     */
    public TypefaceManager(AssetManager assetManager)
    {
        defaultLightTC = new TypefaceCollection.Builder()
                .set(Typeface.NORMAL, Typeface.createFromAsset(assetManager, "fonts/" + cstrGothamNarrowLight + ".otf"))
                .set(Typeface.BOLD, Typeface.createFromAsset(assetManager, "fonts/" + cstrGothamNarrowBold + ".otf"))
                .create();

        defaultNormalTC = new TypefaceCollection.Builder()
                .set(Typeface.NORMAL, Typeface.createFromAsset(assetManager, "fonts/" + cstrGothamNarrowMedium + ".otf"))
                .set(Typeface.BOLD, Typeface.createFromAsset(assetManager, "fonts/" + cstrGothamNarrowBold + ".otf"))
                .create();

        defaultRegularTC = new TypefaceCollection.Builder()
                .set(Typeface.NORMAL, Typeface.createFromAsset(assetManager, "fonts/" + cstrGothamNarrowBook + ".otf"))
                .set(Typeface.BOLD, Typeface.createFromAsset(assetManager, "fonts/" + cstrGothamNarrowBold + ".otf"))
                .create();

        // Chart text uses the book weight on its own, applied to a Paint or a
        // TypefaceUpdatableObject.
        defaultChartTextTypeface = Typeface.createFromAsset(assetManager, "fonts/" + cstrGothamNarrowBook + ".otf");
    }

    public static class TypefacePropertyContainer extends AbstractTypefacePropertyContainer
    {
        private View subview;

        public TypefacePropertyContainer(TypefaceCollectionKind collectionKind, View subview)
        {
            fontType = collectionKind;
            this.subview = subview;
        }

        @Override
        protected void acceptFontCollection()
        {
            // Resolves the kind on every call through typeface(View, kind), which does nothing
            // while instance is null.
            if (subview != null)
                typeface(subview, fontType);
        }
    }

    public static class TypefacePropertyListContainer extends AbstractTypefacePropertyContainer
    {
        private ArrayList<View> subviews;

        public TypefacePropertyListContainer(TypefaceCollectionKind collectionKind)
        {
            fontType = collectionKind;
            subviews = new ArrayList<>();
        }

        public TypefacePropertyListContainer(TypefaceCollectionKind collectionKind, ArrayList<View> subviews)
        {
            fontType = collectionKind;
            // Stores the caller's list itself, so views added later through addViewContainer also
            // go into that list.
            this.subviews = subviews;
        }

        public void addViewContainer(View view)
        {
            if (view != null)
                subviews.add(view);
        }

        @Override
        protected void acceptFontCollection()
        {
            // Resolves the collection once and reuses it for every view; typeface(view,
            // collection) still checks isEnabled for each one.
            if (instance != null && subviews != null)
            {
                TypefaceCollection selectedTypeface = instance.getTypefaceCollection(fontType);
                for (View view : subviews)
                    typeface(view, selectedTypeface);
            }
        }
    }

    public static abstract class AbstractTypefacePropertyContainer
    {
        protected TypefaceCollectionKind fontType;
        /**
         * Subclasses apply fontType to the views they hold; the static typeface overloads call
         * this only once instance exists.
         */
        protected abstract void acceptFontCollection();
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    private static void checkAvailability()
    {
        // Read once in init; a later language change has no effect until init runs again.
        enabled = ResourceManager.LanguageSupport.ENGLISH.isCurrentLanguage();
    }

    public TypefaceCollection getTypefaceCollection(TypefaceCollectionKind tcKind)
    {
        TypefaceCollection selectedTypeface = null;

        switch(tcKind) {
            case MEDIUM_COLLECTION:
                selectedTypeface = defaultNormalTC;
                break;
            case LIGHT_COLLECTION:
                selectedTypeface = defaultLightTC;
                break;
            case REGULAR_COLLECTION:
                selectedTypeface = defaultRegularTC;
        }

        return selectedTypeface;
    }

    /* Static "typeface" replacements which adds controls for current language */

    public static void typeface(Paint paintObject)
    {
        // Without the custom font, chart paint falls back to the system bold typeface rather than
        // the plain default.
        if( isEnabled() && instance != null )
            paintObject.setTypeface(instance.defaultChartTextTypeface);
        else
            paintObject.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void typeface(TypefaceUpdatableObject updatableObject)
    {
        // Falls back to setFontStyleAndroid when custom fonts are off or init has not run.
        if( isEnabled() && instance != null )
            updatableObject.setFontStyleWithTypeface(instance.defaultChartTextTypeface);
        else
            updatableObject.setFontStyleAndroid(true);
    }

    public static void typeface(AbstractTypefacePropertyContainer fontContainer)
    {
        // Checks only instance; the language check happens later in typeface(View,
        // TypefaceCollection).
        if(instance != null)
            fontContainer.acceptFontCollection();
    }

    public static void typeface(ArrayList<AbstractTypefacePropertyContainer> fontContainers)
    {
        if(instance != null)
            for(AbstractTypefacePropertyContainer container : fontContainers)
                container.acceptFontCollection();
    }

    public static void typeface(View view, TypefaceCollectionKind tcKind)
    {
        if(instance != null)
            typeface(view, instance.getTypefaceCollection(tcKind));
    }

    /**
     * The point where view fonts are gated by language; the kind-based and container overloads all
     * end here.
     */
    public static void typeface(View view, TypefaceCollection typefaceCollection)
    {
        if (isEnabled())
            TypefaceHelper.typeface(view, typefaceCollection);
    }

    public static void typeface(Activity activity, TypefaceCollection typefaceCollection)
    {
        if (isEnabled())
            TypefaceHelper.typeface(activity, typefaceCollection);
    }

    /**
     * Uses the default collection given to TypefaceHelper in init.
     */
    public static void typeface(View view)
    {
        if (isEnabled())
            TypefaceHelper.typeface(view);
    }

    public static void typeface(Activity activity)
    {
        if (isEnabled())
            TypefaceHelper.typeface(activity);
    }

}
