/*
 * Holds one ad record parsed from a JSON object. fromJson copies twenty-four keyed values into
 * public fields, and uses a fixed default when a key is absent or JSON null. getKey names the key
 * under which JsonParser finds this object, or an array of them, inside a larger response.
 * fromJson never touches closed, adTypeKey or localAdIdKey, so they keep their initial or assigned
 * values across parses. As a Serializable class built only from strings and primitives, an
 * instance can be written with standard Java serialization.
 */
package com.vellafen.game.android.oxYouMi.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.vellafen.game.android.oxYouMi.sdk.common.Constants;

/**
 * 广告对象
 */
public class AdInfo implements JsonModel, Serializable {
    private static final String KEY_PREFIX = Constants.AD_KEY_PREFIX;

    public String firstValue;

    public String title;

    /**
     * Set to -1 when the key is absent, while a real 0 from JSON is kept, so the two cases stay
     * distinguishable.
     */
    public int position;

    public String packageName;

    public int fifthValue;

    public String apkUrl;

    public String iconUrl;

    public String eighthValue;

    public int ninthValue;

    public String tenthValue;

    public String eleventhValue;

    public String twelfthValue;

    public boolean thirteenthValue;

    public boolean fourteenthValue;

    public boolean fifteenthValue;

    public String sixteenthValue;

    public boolean seventeenthValue;

    public String eighteenthValue;

    public String nineteenthValue;

    public int twentiethValue;

    public int twentyFirstValue;

    public String twentyFourthValue;

    /**
     * Starts as an empty string, but fromJson overwrites it with null when the key is absent, so
     * after parsing it may be null; the same holds for twentyThirdValue.
     */
    public String twentySecondValue = "";

    public String twentyThirdValue = "";

    public boolean closed = false;


    @Override
    public void fromJson(JSONObject object) {
        // A null object is ignored and every field keeps its current value.
        if (object != null) {
            // All assignments share one try in key order, so a type mismatch stops parsing at that
            // point (for example, a non-numeric string under KEY_THIRD makes getInt throw). Fields
            // above it keep their new values, fields below keep their old ones, and the exception
            // is only printed.
            try {
                // isNull is true both for a missing key and for an explicit JSON null, so both
                // give the null default.
                firstValue = object.isNull(Constants.KEY_FIRST) ? null : object
                        .getString(Constants.KEY_FIRST);

                title = object.isNull(Constants.KEY_SECOND) ? null : object
                        .getString(Constants.KEY_SECOND);

                // getInt also accepts a numeric string such as "3" and converts it to 3.
                position = object.isNull(Constants.KEY_THIRD) ? -1 : object
                        .getInt(Constants.KEY_THIRD);

                packageName = object.isNull(Constants.KEY_FOURTH) ? null : object
                        .getString(Constants.KEY_FOURTH);

                fifthValue = object.isNull(Constants.KEY_FIFTH) ? -1 : object
                        .getInt(Constants.KEY_FIFTH);

                apkUrl = object.isNull(Constants.KEY_SIXTH) ? null : object
                        .getString(Constants.KEY_SIXTH);

                iconUrl = object.isNull(Constants.KEY_SEVENTH) ? null : object
                        .getString(Constants.KEY_SEVENTH);

                eighthValue = object.isNull(Constants.KEY_EIGHTH) ? null : object
                        .getString(Constants.KEY_EIGHTH);

                ninthValue = object.isNull(Constants.KEY_NINTH) ? -1 : object
                        .getInt(Constants.KEY_NINTH);


                tenthValue = object.isNull(Constants.KEY_TENTH) ? null : object
                        .getString(Constants.KEY_TENTH);

                eleventhValue = object.isNull(Constants.KEY_ELEVENTH) ? null : object
                        .getString(Constants.KEY_ELEVENTH);

                twelfthValue = object.isNull(Constants.KEY_TWELFTH) ? null : object
                        .getString(Constants.KEY_TWELFTH);

                // A missing key yields true here and for fourteenthValue, while fifteenthValue and
                // seventeenthValue default to false.
                thirteenthValue = object.isNull(Constants.KEY_THIRTEENTH) ? true : object
                        .getBoolean(Constants.KEY_THIRTEENTH);

                fourteenthValue = object.isNull(Constants.KEY_FOURTEENTH) ? true : object
                        .getBoolean(Constants.KEY_FOURTEENTH);

                fifteenthValue = object.isNull(Constants.KEY_FIFTEENTH) ? false : object
                        .getBoolean(Constants.KEY_FIFTEENTH);

                sixteenthValue = object.isNull(Constants.KEY_SIXTEENTH) ? null : object
                        .getString(Constants.KEY_SIXTEENTH);

                seventeenthValue = object.isNull(Constants.KEY_SEVENTEENTH) ? false : object
                        .getBoolean(Constants.KEY_SEVENTEENTH);


                eighteenthValue = object.isNull(Constants.KEY_EIGHTEENTH) ? null : object
                        .getString(Constants.KEY_EIGHTEENTH);


                nineteenthValue = object.isNull(Constants.KEY_NINETEENTH) ? null : object
                        .getString(Constants.KEY_NINETEENTH);


                // These two integers default to 0 rather than the -1 used for position, fifthValue
                // and ninthValue.
                twentiethValue = object.isNull(Constants.KEY_TWENTIETH) ? 0 : object
                        .getInt(Constants.KEY_TWENTIETH);

                twentyFirstValue = object.isNull(Constants.KEY_TWENTY_FIRST) ? 0 : object
                        .getInt(Constants.KEY_TWENTY_FIRST);

                twentySecondValue = object.isNull(Constants.KEY_TWENTY_SECOND) ? null : object
                        .getString(Constants.KEY_TWENTY_SECOND);

                twentyThirdValue = object.isNull(Constants.KEY_TWENTY_THIRD) ? null : object
                        .getString(Constants.KEY_TWENTY_THIRD);

                twentyFourthValue = object.isNull(Constants.KEY_TWENTY_FOURTH) ? null : object
                        .getString(Constants.KEY_TWENTY_FOURTH);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int adTypeKey = 0;
    public int localAdIdKey = 0;

    @Override
    public String toString() {
        // Always returns an empty string, so logging an AdInfo shows none of its fields.
        return "";
    }

    @Override
    public String getKey() {
        // JsonParser looks up this key in the outer response: parseObject expects an object there
        // and parseArray an array of ad objects.
        return Constants.KEY_SECOND;
    }


}
