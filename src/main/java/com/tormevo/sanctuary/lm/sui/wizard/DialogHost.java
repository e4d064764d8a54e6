package com.tormevo.sanctuary.lm.sui.wizard;

import java.awt.Dialog;

public interface DialogHost {
  Dialog getDialog();

  int getStatus();

  void setBusy(boolean busy);

  void setMode(int mode);

  void setResizable(boolean resizable);

  void setClosable(boolean closable);

  void setFooterVisible(boolean visible);

  void setEnabled(boolean enabled);
}
