package net.dalranor;

import java.util.ArrayList;
import java.util.List;

/**
 * The main class of the application and entry point.
 *
 */
public class Main {

	/**
	 * The main method.<br>
	 * It constructs a MainStarter instance and executes the
	 * MainStarter.start() method with the array of command line arguments passed
	 * to this method converted in to a List of string objects.
	 * 
	 * @param args	the command line arguments
	 * @see MainStarter#start(List)
	 */
	public static void main(String[] args) {
		MainStarter starter = new MainStarter();
        List<String> nargs = new ArrayList<>();
        // Copies the arguments in their given order; no arguments gives an empty list, not null.
        for (String arg: args) nargs.add(arg);
        starter.start(nargs);
	}

}
