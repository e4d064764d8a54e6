/*
 * Base for a tool panel shown as one wizard page: subclasses supply the title, description and
 * icons, and createPanel wraps this panel in a ContentPanel that copies them into the page. The
 * ContentPanel passes wizard callbacks back to the tool, and checkInput rejects the page whenever
 * the tool reports itself unavailable.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.Icon;

public abstract class ToolPage extends BasePanel
    implements Availability {
  public abstract String getTitle();

  public abstract String getDescription();

  public abstract Icon getIcon();

  public abstract Icon getDisabledIcon();

  public Page createPanel() {
    return new ContentPanel();
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public boolean isSelectable() {
    return isAvailable();
  }

  public int getDefaultLayoutMode() {
    return WizardPanel.TOP_LAYOUT;
  }

  public void configure(DialogHost dialog) {
  }

  public void onLeave() {
  }

  /**
   * Walks up the parent chain and returns true at the first ContentPanel of any tool, or false
   * once it runs out of parents.
   */
  public boolean hasPanelAncestor() {
    Container parent = getParent();

    while (true) {
      if (parent == null) {
        return false;
      }
      if (parent instanceof ContentPanel) {
        return true;
      }
      parent = parent.getParent();
    }
  }

  public class ContentPanel extends WizardPanel {
    public ContentPanel() {
      setTopIcon(ToolPage.this.getIcon());
      // The side icon takes the disabled icon.
      setSideIcon(ToolPage.this.getDisabledIcon());
      setTitle(ToolPage.this.getTitle());
      setInstructions(ToolPage.this.getDescription());
      setLayoutMode(ToolPage.this.getDefaultLayoutMode());
      setLayout(new BorderLayout());
      ToolPage.this.initialize();
      add(ToolPage.this);
    }

    @Override
    public void setContext(DialogHost dialog) {
      // Finish is enabled before configure runs, so a subclass hook can still turn it off.
      dialog.setFinishEnabled(true);
      ToolPage.this.configure(dialog);
    }

    @Override
    public void leave() {
      ToolPage.this.onLeave();
    }

    @Override
    public void checkInput() throws WizardException {
      if (!ToolPage.this.isAvailable()) {
        throw new WizardException();
      }
    }
  }
}
