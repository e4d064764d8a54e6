/*
 * Lets a wizard page reach its hosting dialog, read or set the page count, and toggle each
 * navigation button.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Dialog;

public interface DialogHost {
  Dialog getDialog();

  int getPageCount();

  void setSynchronous(boolean synchronous);

  void setPageCount(int pageCount);

  void setNextEnabled(boolean enabled);

  void setBackEnabled(boolean enabled);

  void setCancelEnabled(boolean enabled);

  void setFinishEnabled(boolean enabled);
}
