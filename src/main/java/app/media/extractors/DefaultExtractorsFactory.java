/*
 * Supplies arrays of h_2 objects. The Uri-and-map variant hands itself, the uri and the map to
 * c0_2.a, and createExtractors returns what a_2.e() gives.
 */
package app.media.extractors;

import android.net.Uri;

import com.applovin.exoplayer2.e.c0_2;
import com.applovin.exoplayer2.e.h_2;
import com.applovin.exoplayer2.e.l_2;

import java.util.Map;

public final class DefaultExtractorsFactory implements l_2
{
    // Delegates to the interface's shared implementation
    @Override
    public h_2[] a(Uri uri, Map map)
    {
        return c0_2.a(this, uri, map);
    }

    /**
     * @inheritDoc
     */
    @Override
    public h_2[] createExtractors()
    {
        return com.applovin.exoplayer2.e.a.a_2.e();
    }
}
