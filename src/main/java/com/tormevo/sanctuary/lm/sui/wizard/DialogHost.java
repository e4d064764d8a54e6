package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Dialog;

public interface DialogHost {
  Dialog getDialog();

  int getPageCount();

  void setSynchronous(boolean synchronous);

  void setPageCount(int pageCount);

  void setResizable(boolean resizable);

  void setClosable(boolean closable);

  void setFooterVisible(boolean visible);

  void setEnabled(boolean enabled);
}
