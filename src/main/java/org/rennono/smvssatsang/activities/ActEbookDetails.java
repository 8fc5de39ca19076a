package org.rennono.smvssatsang.activities;

/**
 * An eBook or an essay, opened with the "url" and "title" extras: the same screen as
 * ActVachnamrutDetails.
 */
public class ActEbookDetails extends ActVachnamrutDetails {
}
