/*
 * Builds the property map for one track's conversion: a date value, the track name, dithering when
 * the track has one, a sample rate and a bit depth. Sample rate and bit depth each take the
 * track's own setting first, then the value read from the input audio info, and finally the key
 * name itself as plain text when neither is available.
 */
package fennelor;

import com.ixtavik.src.gui.main.SampleRate;
import com.ixtavik.src.gui.main.Track;

public class ConversionProperties extends PropertyMap {

    public ConversionProperties(Track trackItem, String trackName) {
        this(trackItem, null, trackName);
    }

    public ConversionProperties(Track trackItem, AudioInfo input, String trackName) {

        put("Date", new DateValue());
        put("Name", new PropertyValue(trackName));

        if (trackItem.getDithering() != null)
            put("Dithering", new PropertyValue(trackItem.getDithering()));

        // A DSD rate, when set, replaces the plain sample rate. The input-derived rate is used
        // only when the track asks for NO_CHANGE.
        if (trackItem.getSampleRate() != SampleRate.NO_CHANGE) {
            if (trackItem.getDsdRate() == null) {
                put("SampleRate", new PropertyValue(trackItem.getSampleRate()));
            } else {
                put("SampleRate", new PropertyValue(trackItem.getDsdRate()));
            }
        } else if (input != null) {
            put("SampleRate", new PropertyValue(SampleRate.fromHz(input.getSampleRate())));
        } else {
            // Reached when the track keeps NO_CHANGE and no input info was given, as with the
            // two-argument constructor.
            put("SampleRate", new PropertyValue("SampleRate"));
        }

        // Bit follows the same order: the track setting, then the input's bit depth, then the key
        // text.
        if (trackItem.getBitDepth() != null && trackItem.getBitDepth() != BitDepth.UNKNOWN) {
            put("Bit", new PropertyValue(trackItem.getBitDepth()));
        } else if (input != null) {
            put("Bit", new PropertyValue(input.getBitDepth()));
        } else {
            put("Bit", new PropertyValue("Bit"));
        }


    }

    public ConversionProperties() {
    }


    /**
     * True only if the inherited contains check finds "Name" in the grammar and the inherited
     * count for it is at least one.
     */
    public boolean hasProperty(String grammar) {
        return contains(grammar, "Name") && count(grammar) >= 1;
    }


}
