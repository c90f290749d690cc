/*
 * Holds one phrase string per function key F1 to F12, each read and written independently through
 * its own getter and setter. Every field is null until its setter is called. Because the class is
 * Serializable, the field names and types form its serialized layout.
 */
package com.ibm.collaboration.realtime.instant.team;

import java.io.Serializable;

public class ITHotkeyData
  implements Serializable
{
  /**
   * One field per key. Renaming any of them changes the serialized form, so objects stored earlier
   * would no longer restore into that field.
   */
  private String F1;
  private String F2;
  private String F3;
  private String F4;
  private String F5;
  private String F6;
  private String F7;
  private String F8;
  private String F9;
  private String F10;
  private String F11;
  private String F12;

  /**
   * Stores the value as given, with no trimming or null check. The other eleven setters follow the
   * same pattern.
   */
  public void setF1(String value)
  {
    F1 = value;
  }

  public String getF1()
  {
    return F1;
  }

  public void setF2(String value)
  {
    F2 = value;
  }

  public String getF2()
  {
    return F2;
  }

  public void setF3(String value)
  {
    F3 = value;
  }

  public String getF3()
  {
    return F3;
  }

  public void setF4(String value)
  {
    F4 = value;
  }

  public String getF4()
  {
    return F4;
  }

  public void setF5(String value)
  {
    F5 = value;
  }

  public String getF5()
  {
    return F5;
  }

  public void setF6(String value)
  {
    F6 = value;
  }

  public String getF6()
  {
    return F6;
  }

  public void setF7(String value)
  {
    F7 = value;
  }

  public String getF7()
  {
    return F7;
  }

  public void setF8(String value)
  {
    F8 = value;
  }

  public String getF8()
  {
    return F8;
  }

  public void setF9(String value)
  {
    F9 = value;
  }

  public String getF9()
  {
    return F9;
  }

  public void setF10(String value)
  {
    F10 = value;
  }

  public String getF10()
  {
    return F10;
  }

  public void setF11(String value)
  {
    F11 = value;
  }

  public String getF11()
  {
    return F11;
  }

  public void setF12(String value)
  {
    F12 = value;
  }

  public String getF12()
  {
    return F12;
  }
}
