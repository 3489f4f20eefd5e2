package service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ServiceTest {

	/**
	 * Kept so that restore can put the real console stream back after each test swaps it.
	 */
	private final PrintStream stdout = System.out;

	@AfterEach
	void restore()
	{
		System.setOut(stdout);
		// Every test that goes through run sets this property, so clearing it keeps one test's
		// console path from leaking into the next.
		System.clearProperty("cake");
	}

	private static int count(String text, String part)
	{
		// The part is used as a regular expression, and limit -1 keeps trailing empty pieces, so
		// "axbx" split on "x" gives 3 pieces, that is 2 matches.
		return text.split(part, -1).length - 1;
	}

	// Ejecuta una corrida con la consola indicada y devuelve lo que imprime
	private String run(String cake)
	{
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
		System.setProperty("cake", cake);
		new Service().run();
		return captured.toString(StandardCharsets.UTF_8);
	}

	@Test
	void handlerStartsFiveRunsOfBothCommands() throws Exception
	{
		// Starts a separate JVM with the same java binary and classpath, merging its error stream
		// into its output.
		Process handler = new ProcessBuilder(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dcake=stubs/cake", "-cp", System.getProperty("java.class.path"), "service.ServiceHandler")
				.redirectErrorStream(true).start();
		// Reads until the child closes its output before waiting, so the child cannot stall on a
		// full pipe.
		String output = new String(handler.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, handler.waitFor());
		assertEquals(5, count(output, "shell verificar_subastas ejecutado"), output);
		assertEquals(5, count(output, "shell verificar_ventas ejecutado"), output);
	}

	@Test
	void runPrintsOutputThenErrorsOfSubastasBeforeVentas()
	{
		String output = run("stubs/cake");
		int subastas = output.indexOf("shell verificar_subastas ejecutado");
		int heading = output.indexOf("Salida de errores (si los hay):");
		int error = output.indexOf("shell verificar_subastas: consola de reemplazo");
		int ventas = output.indexOf("shell verificar_ventas ejecutado");
		// A missing text gives -1, which breaks the chain, since subastas must be at least 0 and
		// each later index strictly greater.
		assertTrue(0 <= subastas && subastas < heading && heading < error && error < ventas, output);
	}

	@Test
	void runReadsBothCommandsWhenTheConsoleFillsTheErrorPipe() throws Exception
	{
		// Consola que escribe en errores más de lo que cabe en el pipe antes de cerrar su salida
		File cake = File.createTempFile("cake", ".sh");
		cake.deleteOnExit();
		Files.writeString(cake.toPath(), "seq 20000 >&2\necho \"shell $1 ejecutado\"\n");
		// A run that does not drain both pipes would hang here, so the preemptive timeout turns
		// that hang into a failure.
		String output = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> run("sh " + cake));
		// Each of the two commands prints the final seq line once, so both must have been read in
		// full.
		assertEquals(2, count(output, "\n20000\n"));
	}

	@Test
	void runGoesOnWhenTheConsoleCannotBeLaunched()
	{
		String output = run("stubs/no-existe");
		assertEquals(2, count(output, "Ha ocurrido una excepción - lo que se sabe es: "), output);
	}
}
