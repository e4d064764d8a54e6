package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *  This class defines many static methods for manipulating and sharing icons
 *
 */
public final class Icons {

    // cache that maps icons to their disabled equivalents
    private static HashMap iconCache = new HashMap();

    private Icons() {
        // prevent instantiation
    }

    /**
     * Simply creates an icon of the specified size.
     *
     * @param width the width of the returned icon
     * @param height the height of the returned icon
     *
     * @return a new Icon that really paints nothing, but has the specified size
     */
    public static Icon createSizedIcon (final int width, final int height) {
        // A blank icon that only reserves layout space. Sizes are returned as given, without any
        // check.
        return new Icon() {
                @Override
                public int getIconWidth() {
                    return width;
                }

                @Override
                public int getIconHeight() {
                    return height;
                }

                @Override
                public void paintIcon (Component c, Graphics g, int x, int y) {
                    // do nothing
                }
            };
    }

    /**
     * Given a regular icon, this method returns an Icon instance that is fully disabled.
     *
     * @param normal the source image from which the disabled icon is derived
     *
     * @return the disabled version of the given icon
     */
    public static synchronized Icon toDisabledIcon (Icon normal) {
        // A null icon gives null and caches nothing.
        if (normal == null) {
            return null;
        }

        // see if we've already created this version of the icon before
        Icon result = (Icon) iconCache.get (normal);

        // The cache is a plain HashMap keyed by icon equality and is never evicted, so every icon
        // passed here, and its disabled copy, stays referenced. The class lock guards it.
        if (result == null) {
            // A SubImageIcon reuses Images.getDisabledImage, which grays and caches the whole
            // source image once. All cells of one sheet therefore share a single filtered image.
            if (normal instanceof SubImageIcon) {
                // immediately downcast to a private type because we know we can take some shortcuts here
                SubImageIcon src = (SubImageIcon) normal;
                result = src.getDisabledIcon();
            }
            else {
                // no subimage optimizations, so just create the disabled icon by using GrayFilter
                Image source;
                // An ImageIcon supplies its image directly. Any other icon is rasterized into an
                // ARGB buffer of its reported size, and a width or height of zero or less makes
                // that BufferedImage constructor throw.
                if (normal instanceof ImageIcon) {
                    source = ((ImageIcon) normal).getImage();
                }
                else {
                    // have to create an image for other Icons
                    source = new BufferedImage (normal.getIconWidth(), normal.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
                    // The component argument is null here, so the painted icon must not need one.
                    normal.paintIcon (null, source.getGraphics(), 0, 0);
                }
                source = GrayFilter.createDisabledImage (source);

                // image has been filtered, so we package it up and return it as an Icon
                result = new SubImageIcon (source, 0, 0, normal.getIconWidth(), normal.getIconHeight());
            }

            // and remember it so we can reuse it in the future
            iconCache.put (normal, result);

        }

        return result;
    }

    /**
     * Creates a (synchronously) loaded icon from the given URL.
     *
     * @param url the location of the raw image (in a supported format)
     *
     * @return the (loaded) icon, which is a non-disabled icon, that is fully backed by the provided image
     */
    public static Icon loadIcon (URL url) {
        // Blocks until the image is loaded. A missing or broken image yields the 16-pixel
        // placeholder from Images rather than null.
        return fromImage (Images.loadImage (url));
    }

    /**
     * Returns an icon backed by the image loaded from a managed resources location.
     *
     * @param sourceClass the class object that will be used for resolving the resource file
     * @param resourceName the absolute path, or the path relative to the class object from which to load the image
     *
     * @return the icon, whose image is loaded when it is first used
     */
    public static Icon loadIcon (Class sourceClass, String resourceName) {
        // Does not wait, and a resource that is not found yields the placeholder. Loading
        // completes on the first size query or paint, which then blocks.
        return fromImage (Images.loadImage (sourceClass, resourceName, false));
    }

    /**
     * Creates a new icon that is backed, in it's entirety, by the given image.
     *
     * @param image the image that backs the returned icon
     *
     * @return an icon containing the given image
     */
    public static Icon fromImage (Image image) {
        // Width and height of -1 mean the whole image; they are resolved from the image on first
        // use.
        return new SubImageIcon (image, 0, 0, -1, -1);
    }

    /**
     * Creates a new icon that is backed, in a subregion of the given image.
     *
     * @param image the image that backs the returned icon
     * @param x x coordinate (in image space ) where the icons area in the image begins
     * @param y y coordinate (in image space ) where the icons area in the image begins
     * @param width the width of the icons image
     * @param height the height of the icons image
     *
     * @return an icon containing the given image(s) subregion
     */
    public static Icon fromImageRegion (Image image, int x, int y, int width, int height) {
        return new SubImageIcon (image, x, y, width, height);
    }

    /**
     * Returns a new sheet of icons, using the given image and cellSize for both the width and the height of each icon.
     *
     * @param image the image that backs the source of this icon sheet
     * @param cellSize both the width and height of each icon in the sheet
     *
     * @return the new icon sheet as configured by the arguments
     */
    public static IconSheet createSheet (Image image, int cellSize) {
        return new IconSheet (image, cellSize, cellSize);
    }

    /**
     * Returns a new sheet of icons, using the given image and width and height values for each icon.
     *
     * @param image the image that backs the source of this icon sheet
     * @param cellWidth the width of each icon in the sheet
     * @param cellHeight the height of each icon in the sheet
     *
     * @return the new icon sheet as configured by the arguments
     */
    public static IconSheet createSheet (Image image, int cellWidth, int cellHeight) {
        return new IconSheet (image, cellWidth, cellHeight);
    }

    /**
     * Returns a new sheet of icons, using the given image and width and height values for each icon.
     *
     * @param image the image that backs the source of this icon sheet
     * @param cellWidth the width of each icon in the sheet
     * @param cellHeight the height of each icon in the sheet
     * @param spacing the number of pixels between icon cells in the sheet (both horizontally and vertically)
     *
     * @return the new icon sheet as configured by the arguments
     */
    public static IconSheet createSheet (Image image, int cellWidth, int cellHeight, int spacing) {
        return new IconSheet (image, cellWidth, cellHeight, spacing);
    }

    /**
     * Represents a single icon that is derived from a subregion of some source image.
     */
    private static class SubImageIcon implements Icon {

        // the source image
        private java.awt.Image image;

        // and the region of that image we are to use
        private int x;

        private int y;

        private int width;

        private int height;

        // has our image been tracked, and loaded?
        private boolean loaded;

        /**
         * Contructor - explicitly sets all fields
         */
        public SubImageIcon (Image image, int x, int y, int width, int height) {
            this.image = image;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Pre-image loading helper method. This assures the internal AWT image is ready to be used, and pulls to
         * reasonable width and height values if -1 values were given for that dimension.
         */
        private void ensureLoaded() {
            // Runs once per icon. After the wait, any -1 dimension is replaced by the image's size
            // and kept in the fields.
            if (!loaded) {
                Images.waitForImage (image);

                if (width == -1) {
                    width = image.getWidth (null);
                }
                if (height == -1) {
                    height = image.getHeight (null);
                }

                loaded = true;
            }
        }

        /**
         * Returns a disabled version of this icon.
         *
         * @return a disabled version of this icon covering the same region
         */
        private Icon getDisabledIcon() {
            // Loads first so the new icon gets resolved dimensions rather than -1.
            ensureLoaded();

            // generate a gray-filtered version of the whole source image
            Image source = Images.getDisabledImage (image);

            // and return a new icon that points to this subregion
            return new SubImageIcon (source, x, y, width, height);
        }

        /**
         * Implementation of javax.swing.Icon.paintIcon.
         */
        @Override
        public void paintIcon (Component c, Graphics g, int x, int y) {
            ensureLoaded();

            // The destination is width by height at (x, y), and the source is the same size at
            // (this.x, this.y). For a 16-pixel cell at column 2, row 1 with no spacing, the source
            // spans 32..48 by 16..32.
            g.drawImage (image, x, y, x + width, y + height, this.x, this.y, this.x + width, this.y + height, null);
        }

        @Override
        public int getIconWidth() {
            // Size queries trigger loading and may block until the image is ready.
            ensureLoaded();
            return width;
        }

        @Override
        public int getIconHeight() {
            ensureLoaded();
            return height;
        }
    }

    /**
     * Represents a strip of icons that has an inherent layout (i.e. such as a sheet of icons where each row is a group
     * of similarly themed icons.)
     */
    public static class IconSheet {

        private java.awt.Image image;

        private int cellWidth;

        private int cellHeight;

        private int spacing;

        /**
         * Constructs a new icon sheet.
         *
         * @param image the image that backs this icon sheet
         * @param cellSize the width and height of each icon in the icon sheet
         */
        public IconSheet (Image image, int cellSize) {
            this (image, cellSize, cellSize);
        }

        /**
         * Constructs a new icon sheet.
         *
         * @param image the image that backs this icon sheet
         * @param cellWidth the width of each icon in the icon sheet
         * @param cellHeight the height of each icon in the icon sheet
         */
        public IconSheet (Image image, int cellWidth, int cellHeight) {
            this (image, cellWidth, cellHeight, 0);
        }

        /**
         * Constructs a new icon sheet.
         *
         * @param image the image that backs this icon sheet
         * @param cellWidth the width of each icon in the icon sheet
         * @param cellHeight the height of each icon in the icon sheet
         * @param spacing the number of pixels between icon cells
         */
        public IconSheet (Image image, int cellWidth, int cellHeight, int spacing) {
            this.image = image;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            this.spacing = spacing;
        }

        /**
         * @param index the x index for the desired icon in the first row
         *
         * @return the icon in the expected cellular position
         */
        public Icon getCell (int index) {
            return getCell (index, 0);
        }

        /**
         * @param column the x index for the desired icon
         * @param row the y index for the desired icon
         *
         * @return the icon in the given horizontal and vertical position
         */
        public Icon getCell (int column, int row) {
            // Cell origins step by size plus spacing, with no leading margin: 16-pixel cells with
            // spacing 2 at column 3 give x = 54. Each call returns a new SubImageIcon, which has
            // no equals, so repeated calls make separate toDisabledIcon cache entries.
            return new SubImageIcon (image, column * (cellWidth + spacing), row * (cellHeight + spacing), cellWidth,
                    cellHeight);
        }

    }
}
