package com.syrorio.b2b.rt.service;

import com.syrorio.b2b.rt.GNVActionComponent;
import com.syrorio.b2b.rt.GNVException;
import com.syrorio.b2b.rt.action.GNVBaseAction;

import org.w3c.dom.Element;

/**
 * An action that executes another component, named by the Component attribute of its XML node.
 */
public class GNVComponentExecuteAction extends GNVBaseAction
{
  private String msActionComponentName = null;

  public GNVComponentExecuteAction(String asActionTypeName, GNVActionComponent aComponent)
  {
    super(asActionTypeName, aComponent);
  }

  public GNVComponentExecuteAction(String asActionTypeName, GNVActionComponent aComponent,
    Element aNode)
  {
    super(asActionTypeName, aComponent);
    msActionComponentName = aNode.getAttribute("Component");
  }

  public GNVComponentExecuteAction(GNVComponentExecuteAction aAction)
  {
    super(aAction);
    msActionComponentName = aAction.msActionComponentName;
  }

  /**
   * @return the component to execute, or null when no component has its name
   */
  public GNVActionComponent getActionComponent()
  {
    return GNVActionComponent.getComponent(msActionComponentName);
  }

  public void apply() throws GNVException
  {
    getActionComponent().execute();
  }
}
