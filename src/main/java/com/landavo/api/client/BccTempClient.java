/*
 * A client with no requests of its own that only forwards the server choice.
 */
package com.landavo.api.client;

public class BccTempClient extends BccApiClient{

	public BccTempClient(BccApiServerOption serverOption) {
		super(serverOption);
	}
	
	public BccTempClient(String server){
		super(server);
	}
}
