/*
 * Empty marker interface for the kinds of content a Note's Contents list can hold.
 */
package com.valdedex.blastnote.data.note;

public interface ANoteContent {

}
