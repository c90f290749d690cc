package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.dialogs.IInputValidator;

class NicknameValidator implements IInputValidator {

  public NicknameValidator() {
    super();
  }

  /**
   * Accepts any nick name.
   * 
   * @param name
   *            String
   * @return null
   */
  public String isValid(String name) {
    // In IInputValidator a null result means the input is valid, so every name passes, including
    // an empty one.
    return null;
  }
}
