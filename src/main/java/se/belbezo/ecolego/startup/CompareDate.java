/*
 * Command-line check that compares the modification times of the two files named by the first two
 * arguments and reports the newer one through the exit status.
 */
package se.belbezo.ecolego.startup;

import java.io.File;

public class CompareDate {
	public static void main(String[] args) {
		File a = new File(args[0]);
		File b = new File(args[1]);
		
		System.out.println("Comparing " + a + ":" + a.lastModified());
		System.out.println("with " + b + ":" + b.lastModified());
		// Status 1 only when the first file is strictly newer; equal times, or a first file that
		// doesn't exist (lastModified gives 0), end with status 0.
		if (a.lastModified() > b.lastModified()) {
			System.out.println("A last modified");
			System.exit(1);
		} else{
			System.out.println("B last modified");
			System.exit(0);
		}
	}
}
