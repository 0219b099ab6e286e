package com.syrorio.b2b.rt.action;

import com.syrorio.b2b.rt.GNVActionComponent;
import com.syrorio.b2b.rt.GNVException;

/**
 * An action of a component, named by its type.
 */
public abstract class GNVBaseAction
{
  private String msActionTypeName;
  private GNVActionComponent mComponent;
  private GNVActionComponent mXComponent = null;

  public GNVBaseAction(String asActionTypeName, GNVActionComponent aComponent)
  {
    msActionTypeName = asActionTypeName;
    mComponent = aComponent;
  }

  public GNVBaseAction(GNVBaseAction aAction)
  {
    this(aAction.msActionTypeName, aAction.mComponent);
  }

  /**
   * @return the component this action belongs to
   */
  public GNVActionComponent getComponent()
  {
    return mComponent;
  }

  /**
   * @return the component executing this action
   */
  public GNVActionComponent getXComponent()
  {
    return mXComponent;
  }

  public void setXComponent(GNVActionComponent aXComponent)
  {
    mXComponent = aXComponent;
  }

  public abstract void apply() throws GNVException;

  public String getDescription()
  {
    return "<ACTION Type=" + msActionTypeName + ">";
  }
}
