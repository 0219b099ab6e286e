package com.syrorio.b2b.rt;

import com.syrorio.b2b.rt.action.GNVBaseAction;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A named component that executes its actions in order. Components are found by their names.
 */
public class GNVActionComponent
{
  private static final Hashtable<String, GNVActionComponent> mComponents = new Hashtable<>();
  private Vector<GNVBaseAction> mActions = new Vector<>();

  public GNVActionComponent(String asName)
  {
    mComponents.put(asName, this);
  }

  public static GNVActionComponent getComponent(String asName)
  {
    return asName == null ? null : mComponents.get(asName);
  }

  public void addAction(GNVBaseAction aAction)
  {
    mActions.addElement(aAction);
  }

  /**
   * Applies each action, with this component as the one executing it.
   */
  public void execute() throws GNVException
  {
    for (GNVBaseAction lAction : mActions)
    {
      lAction.setXComponent(this);
      lAction.apply();
    }
  }
}
