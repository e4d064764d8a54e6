/*
 * Base for menu or toolbar actions that launch a wizard, storing its extra metadata as named
 * properties on the action. Each constructor passes command, mnemonic, description and small icon
 * to PropertyAction; the longer forms also store a large icon, a gallery flag and a category,
 * which the accessors below read back. Subclasses supply the page flow through createFlow.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class Handler extends PropertyAction {

   /**
    * Property key for the gallery flag, stored as a Boolean; isGalleryWizard treats a missing or
    * non-Boolean value as false.
    */
   public static final String galleryKey = "GalleryWizard";
   public static final String categoryKey = "Category";


   public Handler()
   {}
   
   public Handler(String command)
   {
      super (command);
   }
   
   public Handler(String command, char mnemonic)
   {
      super (command, mnemonic);
   }


   public Handler(String command, char mnemonic, String description)
   {
      super (command, mnemonic, description);
   }   
   


   public Handler(String command, char mnemonic, String description, Icon icon)
   {
      super (command, mnemonic, description, icon);
   }


   /**
    * The large icon goes only into the property table under "LargeIcon"; the superclass receives
    * just the small icon.
    */
   public Handler(String command, char mnemonic, String description, Icon smallIcon, Icon largeIcon)
   {
      super(command, mnemonic, description, smallIcon);
      putValue("LargeIcon", largeIcon);
   }         

   public Handler(String command, char mnemonic, String description, Icon smallIcon, Icon largeIcon, boolean gallery) {
      super(command, mnemonic, description, smallIcon);
      putValue("LargeIcon", largeIcon);
      putValue(galleryKey, new Boolean(gallery));
   }

      /**
   * Constructor for Handler
   */
   public Handler(String command, char mnemonic, String description, Icon smallIcon, Icon largeIcon, boolean gallery, String category) {
      super(command, mnemonic, description, smallIcon);
      putValue("LargeIcon", largeIcon);
      putValue(galleryKey, new Boolean(gallery));
      putValue(categoryKey, category); 
   }

   public void setGalleryWizard(boolean galleryWizard) {
      putValue(galleryKey, new Boolean(galleryWizard));
   }

   public boolean isGalleryWizard() {
      Object o = getValue(galleryKey);
      return (o instanceof Boolean) ? ((Boolean)o).booleanValue() : false;
   }

   public void setCategory(String category) {
      putValue(categoryKey, category);
   }

   public String getCategory() {
      Object o = getValue(categoryKey);
      // Returns null when no category was stored; any other stored object is turned into text with
      // toString.
      return (o != null) ? o.toString() : null;
   }

   protected abstract PageFlow createFlow();

   public final void actionPerformed(ActionEvent e) {
   }
}
