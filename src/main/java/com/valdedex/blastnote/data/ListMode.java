/*
 * Enumerates exactly two modes, Grid and List, and no other value.
 */
package com.valdedex.blastnote.data;

public enum ListMode {
	Grid,
	List
}
