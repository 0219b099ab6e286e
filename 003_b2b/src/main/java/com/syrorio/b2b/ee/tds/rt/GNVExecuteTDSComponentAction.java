package com.syrorio.b2b.ee.tds.rt;

import com.syrorio.b2b.rt.GNVActionComponent;
import com.syrorio.b2b.rt.GNVBaseMessage;
import com.syrorio.b2b.rt.GNVException;
import com.syrorio.b2b.rt.action.GNVBaseAction;
import com.syrorio.b2b.rt.service.GNVComponentExecuteAction;

import org.w3c.dom.Element;

/**
 * Instances of this class represent an action to execute a 3270/5250 Component.
 */
public class GNVExecuteTDSComponentAction extends GNVComponentExecuteAction
{

  /**
   * Constructor
   *
   * @param  asActionTypeName String
   * @param  aComponent GNVActionComponent
   */
  public GNVExecuteTDSComponentAction(String asActionTypeName,
    GNVActionComponent aComponent)
  {
    super(asActionTypeName, aComponent);
  }

  /**
   * Constructor
   *
   * @param  asActionTypeName String
   * @param  aComponent GNVActionComponent
   * @param  aNode Element
   */
  public GNVExecuteTDSComponentAction(String asActionTypeName,
    GNVActionComponent aComponent, Element aNode)
  {
    super(asActionTypeName, aComponent, aNode);
  }

  /**
   * Copy constructor
   *
   * @param  aAction GNVExecuteTDSComponentAction
   */
  public GNVExecuteTDSComponentAction(GNVExecuteTDSComponentAction aAction)
  {
    super(aAction);
  }

  /**
   * executes the action.
   */
  public void apply() throws GNVException
  {
	  // Both the executed component and the component that owns this action must be 3270/5250
	  // components. Each check throws before any screen or connection state is changed.
	  GNVActionComponent lActionComponent = this.getActionComponent();
	  
	  if (lActionComponent == null)
		{
			throw new GNVException("rt003702");
		}
	  if ( !(lActionComponent instanceof GNVComponent3270))
	  {
		throw new GNV3270RuntimeException("Trying to execute wrong Component. The component to be executed must be 3270/5250 component.");
	  }
		GNVComponent3270 lTDSActionComponent = (GNVComponent3270) lActionComponent;
		
	if ( !(this.getXComponent() instanceof GNVComponent3270))
	{
		throw new GNV3270RuntimeException("This action must not belong to non 3270/5250 component");
	}
	GNVComponent3270 lTDSXComponent = (GNVComponent3270) this.getXComponent();
	// The executed component takes over the owner's screen document, so it starts from the screen
	// the owner currently has.
	lTDSActionComponent.setXMLScreenDocument(lTDSXComponent
		  .getXMLScreenDocument());
	// Remove the existing terminal listeners of the executed component.
	lTDSActionComponent.getConnection3270().removeAllTerminalListeners();
	
	// Existing listeners were removed just before this, so this terminal is the only listener on
	// the connection for the duration of the call.
	GNVTerminal3270 lTerminal = new GNVTerminal3270(lTDSActionComponent);
	try
	{
	  lTDSActionComponent.getConnection3270().addTerminalListener(lTerminal);
	  // Passing the connection is done inside the try block so that
	  // resetting the connection handler in the component will happen in finally
	  lTDSXComponent.passConnectionToComponent(lTDSActionComponent);
	  // The finally block always detaches the listener, clears the handler copy and hands the
	  // connection back to the owner, also when apply throws.
	  super.apply();
	}
	finally
	{
	  // Remove the terminal listener
	  lTDSActionComponent.getConnection3270().removeListener(lTerminal);
	  // Remove the copy of connection handler created in the component.
	  lTDSActionComponent.getConnection3270().setConnectionHandler(null);
	  /* Give the connection back to the X component.
	   */
	  lTDSXComponent.passConnectionToComponent(lTDSXComponent);
	}
  }

  /**
   * @see com.syrorio.b2b.rt.action.GNVBaseAction#getDescription()
   */
  public String getDescription()
  {
    StringBuffer lBuf = new StringBuffer(super.getDescription());

    // The cast assumes this action's component is a 3270/5250 component. Any other component type
    // throws ClassCastException.
    Object[] lObj = {"<PROPERTY Name=Connection>" + 
                     ((GNVComponent3270)this.getComponent())
                      .getConnection3270().getFullConnectionName() + 
                     "</PROPERTY>"};
	GNVTdsMessage lMsg = new GNVTdsMessage("rtTds_001501", lObj);
    lBuf.append(lMsg.getText());


    return lBuf.toString();
  }


  /**
   * Make an independent copy of this object.
   */
  public Object clone()
  {
    // The copy constructor does the copying, so clone returns this concrete type.
    return new GNVExecuteTDSComponentAction(this);
  }

}
