/*
 * Gives MainService its action string, built from MainService's class name plus ".ACTION".
 */
package com.renvetro.everio_sync_v1;

public class CameraService1 extends MainService
{
	public static final String BASE = MainService.class.getName();
	public static final String ACTION = BASE + ".ACTION";

	@Override
	protected String getAction()
	{
		return ACTION;
	}
}
