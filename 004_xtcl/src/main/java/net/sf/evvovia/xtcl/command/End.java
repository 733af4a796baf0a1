package net.sf.evvovia.xtcl.command;

/**
 * END <br>
 * ends the current context <br>
 */
public class End extends AbstractCommand {

	/**
	 * End defines only its text form; it has no execute of its own.
	 */
	public String toString() {
		return "END";
	}
}
