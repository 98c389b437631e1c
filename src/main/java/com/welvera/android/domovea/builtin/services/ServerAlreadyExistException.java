/*
 * Checked exception with no message or state; only its type carries meaning.
 */
package com.welvera.android.domovea.builtin.services;

@SuppressWarnings("serial")
public class ServerAlreadyExistException extends Exception {

}
