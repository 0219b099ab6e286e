package com.syrorio.b2b.xs;

/**
 * A deployed service: receives the input XML documents of a call.
 */
public interface IGXSService
{
	void execute(String[] aInputXMLDocs) throws Exception;
}
