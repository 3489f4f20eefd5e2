/*
 * Starts five Service threads one second apart, each tagged with its run number, without waiting
 * for any to finish.
 */
package service;

public class ServiceHandler {

	public static void main(String[] args)
	{
		int i=1;
		while(i<=5)
		{
			try
			{
				Thread.sleep(1000);
				Service aService = new Service();
				aService.setCorrida(i);
				aService.start();
				// The count only advances after a successful start, so an interrupted sleep
				// retries the same run number.
				i++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
			}
		}
	}
}
