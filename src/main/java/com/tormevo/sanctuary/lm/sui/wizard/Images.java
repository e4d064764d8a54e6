package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.GrayFilter;

/**
 *  This class defines many static methods for manipulating and sharing images
 *
 */
public final class Images {

    // size of the placeholder image used when an image cannot be found
    private static final int ICON_SIZE = 16;

    /**
     * Solid red 16-pixel image returned whenever a resource is missing or an image fails to load.
     * It is pre-marked as loaded so waits skip it.
     */
    private static final BufferedImage placeholder = new BufferedImage (ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB);
    static {
        Graphics2D g = placeholder.createGraphics();
        g.setColor (Color.red);
        g.fillRect (0, 0, ICON_SIZE, ICON_SIZE);
    }

    // utility instance variable used to block for image loading
    private static final MediaTracker tracker = new MediaTracker (new Component() {
        });

    // used to maintain the one true mapping of URLs to images
    private static final HashMap urlImages = new HashMap();

    /**
     * Images recorded here are never removed, so the set grows with every distinct image waited
     * on.
     */
    private static final HashSet loadedImages = new HashSet();
    static {
        loadedImages.add (placeholder); // avoids the overhead of loading this one object
    } // static

    // used to maintain our one and only Image => Disabled Image mapping
    private static HashMap disabledImages = new HashMap();

    // caches the prepared versions of images
    private static HashMap transformedImages = new HashMap();

    static long loadCounter = 0;

    private Images() {
        // prevent instantiation
    }

    /**
     * Creates the disabled version of the original image. The disabled version is cached.
     *
     * @param original the source image
     *
     * @return the disabled version of the given image
     */
    public static synchronized Image getDisabledImage (Image original) {

        // if this is a null request, then just return null
        if (original == null) {
            return null;
        }

        // look up this image in our disabled map
        Image result = (Image) disabledImages.get (original);

        // didn't find the image, so re-create it and re-insert it into the
        // disabled table
        if (result == null) {
            // The filtered image is waited on before caching so callers get ready pixels. Entries
            // are keyed by the original and kept for the life of the class.
            result = GrayFilter.createDisabledImage (original);

            // wait for the filtered image to be loaded
            waitForImage (result);

            // setup the inital mapping for future calls
            disabledImages.put (original, result);
        }

        return result;
    }

    /**
     * Returns the prepared version of the given image. The prepared version is cached.
     *
     * @param image the source image
     *
     * @return the prepared image
     */
    public static synchronized Image getPreparedImage (Image image) {

        if (image == null) {
            return null;
        }

        Image result = (Image) transformedImages.get (image);

        if (result == null) {
            final ImagePreparer preparer = new ImagePreparer (image);

            result = preparer.prepare();
            transformedImages.put (image, result);
        }

        return result;
    } // getPreparedImage

    /**
     * Loads an image from a ClassLoader managed resource, and waits for the image to be fully loaded before returning
     * it. Callers may use the image for any purpose immediately after this method returns.
     *
     * @param loadContext the class used for resolving the path to the named image file
     * @param resourceName the absolute or path-object-relative path
     *
     * @return the loaded image (which will never be null)
     */
    public static Image loadImage (Class loadContext, String resourceName) {
        return loadImage (loadContext, resourceName, true);
    }

    /**
     * Loads an image from a ClassLoader managed resource, optionally waiting up the image to be fully loaded.
     *
     * @param loadContext the class used for resolving the path to the named image file
     * @param resourceName the absolute or path-object-relative path
     * @param waitForCompletion if true, then this call blocks until the image has been loaded.
     *
     * @return the (un)loaded image (which will never be null)
     */
    public static Image loadImage (Class loadContext, String resourceName, boolean waitForCompletion) {
        // Class.getResource resolves a leading slash from the classpath root and otherwise
        // resolves relative to the class's package. A missing resource returns the placeholder
        // without caching it by URL.
        final URL url = loadContext.getResource (resourceName);

        return url == null ? placeholder : loadImage (url, waitForCompletion);
    }

    /**
     * Loads an image from the given location, and waits for the image to be fully loaded before returning it.
     *
     * @param url the location of an image in a supported format
     *
     * @return the fully loaded image
     *
     * @see #loadImage(java.net.URL,boolean)
     */
    public static Image loadImage (URL url) {
        return loadImage (url, true);
    }

    /**
     * Loads an image from the given location, optionally waiting on the image load to complete.
     *
     * @param url the location of an image in a supported format
     * @param waitForCompletion if true, then this call will block waiting for the image to load
     *
     * @return the loaded image
     */
    public static synchronized Image loadImage (URL url, boolean waitForCompletion) {
        // One Image per URL, so later calls get the same instance. URL keys compare with
        // URL.equals, which may resolve host names.
        Image result = (Image) urlImages.get (url);

        // need to do the dirty work of loading up the image
        if (result == null) {

            // create the image
            result = Toolkit.getDefaultToolkit().createImage (url);

            // if we failed to load it, just use the sentinel instead
            if (result == null) {
                result = placeholder;
            }

            // and put it in the global map so we can reuse the same pixels next time around
            urlImages.put (url, result);
        }

        // wait for it to load if the caller requested it
        if (waitForCompletion) {
            // Only waiting callers get broken images swapped for the placeholder. A non-waiting
            // call returns whatever is mapped, loaded or not.
            waitForImage (result);

            // if the image data is missing or corrupt, use the sentinel instead
            if ((Toolkit.getDefaultToolkit().checkImage (result, -1, -1, null) & ImageObserver.ERROR) != 0) {
                // checkImage with -1, -1 reports the unscaled image's status. On ERROR the map is
                // updated so later calls get the placeholder directly.
                result = placeholder;
                urlImages.put (url, result);
            }
        }

        return result;
    }

    /**
     * Waits for the image to become fully loaded.
     *
     * @param theImage the image to block on.
     */
    public static synchronized void waitForImage (Image theImage) {
        // nothing to wait for if this image has already been loaded
        if (loadedImages.contains (theImage)) {

            // we're done!
            return;
        }

        // cause this guy to load up the image before returning
        tracker.addImage (theImage, 0);
        // The class lock is held while blocking, so every other synchronized Images call waits
        // too, and ID 0 holds only this image. waitForID also returns on failure, so errored
        // images are still recorded as loaded.
        try {
            tracker.waitForID (0);
        }
        // if we were interrupted, keep the interrupt and leave the image unrecorded
        catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            tracker.removeImage (theImage);
            return;
        }

        // lets not track this guy anymore now that he's loaded
        tracker.removeImage (theImage);

        // finally, remember that this image has been loaded
        loadedImages.add (theImage);
    }

}
