package service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Service extends Thread {

	private Process       aProcess;
	private BufferedReader stdInput;
	private BufferedReader stdError;
	private String        output;
	private int           corrida;

	public void setCorrida(int newCorrida)
	{
		corrida = newCorrida;
	};

	public int  getCorrida()
	{
		return(corrida);
	}

	/**
	 * Runs both commands in turn on this thread: verificar_ventas starts only after
	 * verificar_subastas's output and error streams have both ended.
	 */
	public void run()
	{
		    processA();
		    processB();
	}

	/**
	 * Prints all standard output, then all standard error. An IOException skips the remaining
	 * reads, the closes and destroy.
	 */
	private void processA() {
		try
			{
			// Lanzo el proceso A
			aProcess = Runtime.getRuntime().exec(
				System.getProperty("cake", "/home/appuser/app.example/subastas/cake/console/cake") + " verificar_subastas"
			);
			
			// Detecto de donde salen los datos, que en este caso es de InputStream
			stdInput =
					  new BufferedReader(new InputStreamReader(aProcess.getInputStream()));
			// Detecto de donde salen errores
			stdError =
					  new BufferedReader(new InputStreamReader(aProcess.getErrorStream()));									  
			// Leo los errores en otro hilo a la vez, para que un pipe de errores lleno no trabe el proceso
			FutureTask<List<String>> errores = new FutureTask<>(stdError.lines()::toList);
			new Thread(errores).start();
			// Leo los outputs o resultados que se obtienen y se notifican por salida standard
			System.out.println("Salida de la ejecuci\u00f3n:\n");
			// readLine returns null only at end of stream, so this loop waits until the command
			// closes its output.
			while ((output = stdInput.readLine()) != null) {
				   System.out.println(output);
			}
			// Leo los errores que se puedan haber obtenido
			System.out.println("Salida de errores (si los hay):\n");
			for (String error : errores.get()) {
				   System.out.println(error);
			}	
			// Cierro los buffers y destruyo el proceso
			stdError.close();
			stdInput.close();
			aProcess.destroy();
			} catch (IOException | InterruptedException | ExecutionException e) {
				System.out.println("Ha ocurrido una excepci\u00f3n - lo que se sabe es: ");
				e.printStackTrace();
			}
	}

	/**
	 * Same steps as processA for verificar_ventas, reusing and overwriting the same fields.
	 */
	private void processB() {
		try
			{
			// Lanzo el proceso B
			aProcess = Runtime.getRuntime().exec(
				System.getProperty("cake", "/home/appuser/app.example/subastas/cake/console/cake") + " verificar_ventas"
			);
			
			// Detecto de donde salen los datos, que en este caso es de InputStream
			stdInput =
					  new BufferedReader(new InputStreamReader(aProcess.getInputStream()));
			// Detecto de donde salen errores
			stdError =
					  new BufferedReader(new InputStreamReader(aProcess.getErrorStream()));									  
			// Leo los errores en otro hilo a la vez, para que un pipe de errores lleno no trabe el proceso
			FutureTask<List<String>> errores = new FutureTask<>(stdError.lines()::toList);
			new Thread(errores).start();
			// Leo los outputs o resultados que se obtienen y se notifican por salida standard
			System.out.println("Salida de la ejecuci\u00f3n:\n");
			while ((output = stdInput.readLine()) != null) {
				   System.out.println(output);
			}
			// Leo los errores que se puedan haber obtenido
			System.out.println("Salida de errores (si los hay):\n");
			for (String error : errores.get()) {
				   System.out.println(error);
			}		
			// Cierro los buffers y destruyo el proceso
			stdError.close();
			stdInput.close();
			aProcess.destroy();
			} catch (IOException | InterruptedException | ExecutionException e) {
				System.out.println("Ha ocurrido una excepci\u00f3n - lo que se sabe es: ");
				e.printStackTrace();
			}
	}
}
