package com.prirero.android.models.navdoc;

/**
 * A PDF document nav; OpenNavFunction shows it in the PDF viewer.
 */
public class DocumentNavDoc extends NavDoc {
}
