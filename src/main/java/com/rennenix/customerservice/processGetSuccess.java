/*
 * Package-private callback with one method for success and one for failure; neither method
 * receives any data.
 */
package com.rennenix.customerservice;

interface processGetSuccess {

	void processSuccess();
	void processFaild();

}
