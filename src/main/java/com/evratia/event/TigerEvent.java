/*
 * Event whose source is the CorpusChooser passed in, carrying no other data.
 */
package com.evratia.event;

import com.evratia.tiger.CorpusChooser;

import java.util.EventObject;

public final class TigerEvent extends EventObject
{
    public TigerEvent(CorpusChooser aCorpusChooser)
    {
        super(aCorpusChooser);
    }
}
