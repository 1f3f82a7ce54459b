/*
 * Makes every Geocoder give one shared answer, held in static fields that UniAppExample resets in
 * its constructor and sets through answerLocations and failLocations.
 */
package fsf.cuh.app.example;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;

/**
 * The phone's geocoder for the example and the tests. Robolectric's ShadowGeocoder keeps its answer
 * on each Geocoder, and the module makes its own, so this one keeps a single answer for every
 * Geocoder: the addresses it finds, or the error it fails with.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    static List<Address> addresses = List.of();
    static String errorMessage;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // A set error wins over any addresses, so errorMessage must go back to null before
        // addresses are given again.
        if (errorMessage != null) {
            throw new IOException(errorMessage);
        }
        // The coordinates are ignored; the list is only cut to maxResults, so three addresses with
        // maxResults 1 give just the first.
        return addresses.subList(0, Math.min(maxResults, addresses.size()));
    }
}
