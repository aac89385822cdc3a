package com.sellafen.jlev.goomba.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils
{
    /**
     * Advances the parser to the next start tag, or to the end of the document if none follows.
     */
    public static final void skipToStartTag( XmlPullParser parser ) throws IOException, XmlPullParserException
    {
        int eventType;
        // Calls next() before testing, so a parser already on a start tag moves on to the
        // following one.
        while( ( ( eventType = parser.next() ) != XmlPullParser.START_TAG ) && eventType != XmlPullParser.END_DOCUMENT )
            ;
    }
}
