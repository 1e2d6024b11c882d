/*
 * Entry point: builds one Controller and keeps no reference to it.
 */
package controller;

public class Main {

	public static void main(String[] args) {
		new Controller();
	}
}
