/*
 * Converts between local Measurement lists and SyncModel objects that carry a module's values as a
 * base64 bitmap header plus a list of floats. Bit n of the header marks a value at the model's
 * timestamp plus n quarter-hours, and the body holds the values of the set bits in ascending
 * order. The map size runs from the sync start to the end of the current quarter as read from the
 * system clock, so results depend on when the methods are called.
 */
package pl.peldelia.om.mediameasurement.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.net.util.Base64;

import pl.peldelia.om.mediameasurement.db.model.Measurement;
import pl.peldelia.om.mediameasurement.db.model.Module;
import pl.peldelia.om.mediameasurement.sync.model.SyncModel;

public class SyncUtils {
    /**
     * Header only: the body is left null, so the model marks which slots have values without
     * carrying them.
     */
    public static SyncModel prepareSyncBody(Module requested, List<Measurement> measurements, long lastSync){
        MeasurementMap map = generateValuesMap(measurements, lastSync);
        return new SyncModel(requested.getName(),requested.getIndex(),new String(encodeValueMap(map.toByteArray())),
                null, lastSync, requested.getType(),(int)requested.getMeasurementTypeId());
    }

    /**
     * Example: from 10:00 with the clock at 10:07 gives 1 + 1 = 2 bits; a measurement at 10:15
     * sets bit 1, and one later than 10:15 is skipped.
     */
    private static MeasurementMap generateValuesMap(List<Measurement> measurements, long from){
        MeasurementMap map = new MeasurementMap(calculateNumberOfValuesToEndOfQuarter(from) + 1);
        long currentTime = calculateEndOfCurrentQuarter();
        for(Measurement measurement: measurements){
            if(measurement.getTimestamp()>currentTime){
                continue;
            }
            int bit = (int) ((measurement.getTimestamp()-from)/900000);
            map.setBit(bit);
        }
        return map;
    }

    public static MeasurementMap decodeValueMap(String encodedMap){
        return MeasurementMap.valueOf(Base64.decodeBase64(encodedMap));
    }

    private static byte[] encodeValueMap(byte[] map){
        return Base64.encodeBase64(map);
    }

    /**
     * Rounds a minute up to the end of its quarter: 0 and 14 give 15, 15 gives 30, and 50 gives
     * 60. Setting MINUTE to 60 rolls over to the next hour.
     */
    private static int getNextQuarter(int v){
        if(v<15){
            return 15;
        }
        if(v<30){
            return 30;
        }
        if(v<45){
            return 45;
        }
        return 60;
    }

    /**
     * Pairs the i-th value with the i-th set bit and times it at the model timestamp plus that
     * many quarter-hours; more values than set bits throws, while extra set bits are ignored.
     */
    public static List<Measurement> parseMeasurements(SyncModel model, Module module){
        MeasurementMap map = decodeValueMap(model.getHeader());
        List<Float> values = model.getBody();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(model.getTimestamp());
        List<Measurement> measurements = new ArrayList<>();
        int lastValueBit = -1;
        for (float value : values) {
            lastValueBit = map.getNext(lastValueBit);
            if (lastValueBit == -1) {
                throw new RuntimeException("Different size of values map and values list for module " + model.getName() + " header" + map.getValuesCount() + " values, body=" + model.getBody().size() + " values");
            }
            measurements.add(new Measurement(cal.getTimeInMillis() + lastValueBit * 1000L * 60 * 15, value, module.getId()));
        }
        return measurements;
    }

    /**
     * Builds the values to upload: local values older than the cloud timestamp always go, and
     * later ones only when the cloud map lacks their slot.
     */
    public static SyncModel prepareCloudUpdateModel(SyncModel cloudModel, Module module, List<Measurement> localValues){
        long lastSync = 0L;
        // The new map starts at the first local value, or at the cloud timestamp when there are no
        // local values.
        if(!localValues.isEmpty()){
            lastSync = localValues.get(0).getTimestamp();
        } else {
            lastSync = cloudModel.getTimestamp();
        }
        MeasurementMap cloudMap = decodeValueMap(cloudModel.getHeader());
        int cloudBits = cloudMap.toByteArray().length * 8;
        MeasurementMap result = new MeasurementMap(calculateNumberOfValuesToEndOfQuarter(lastSync) + 1);

        SyncModel toUpdate = new SyncModel(
                module.getName(),
                module.getIndex(),
                null,
                null,
                lastSync,
                module.getType(),
                (int) module.getMeasurementTypeId()
        );

        List<Float> values = new ArrayList<>();

        for(Measurement localValue:localValues){
            int bit = (int)((localValue.getTimestamp()-lastSync)/900000);
            if(localValue.getTimestamp()<cloudModel.getTimestamp()){
                values.add(localValue.getValue());
                result.setBit(bit);
            } else {
                // Slots here count from the cloud timestamp: with the cloud at 12:00 a value at
                // 12:30 is bit 2 and is skipped if that bit is set; bits beyond the decoded map
                // count as unset.
                int cloudBit = (int)((localValue.getTimestamp()-cloudModel.getTimestamp())/900000);
                if (cloudBit < cloudBits && cloudMap.testBit(cloudBit)) {
                    continue;
                }
                values.add(localValue.getValue());
                result.setBit(bit);
            }
        }

        toUpdate.setBody(values);
        toUpdate.setHeader(new String(encodeValueMap(result.toByteArray())));

        return toUpdate;
    }

    /**
     * The body holds every value in list order, and the header marks their slots counted from
     * lastSync.
     */
    public static SyncModel generateSyncModelLackingInCloud(Module module, long lastSync, List<Measurement> values){
        List<Float> body = new ArrayList<>();
        for(Measurement measurement:values){
            body.add(measurement.getValue());
        }
        return new SyncModel(
                module.getName(),
                module.getIndex(),
                new String(encodeValueMap(generateValuesMap(values,lastSync).toByteArray())),
                body,
                lastSync,
                module.getType(),
                (int) module.getMeasurementTypeId()
        );
    }

    private static long calculateStartTime(){
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(System.currentTimeMillis());
        return timeCalendar.getTimeInMillis();
    }

    /**
     * Whole quarter-hours elapsed since lastSync, truncated, so 40 minutes gives 2.
     */
    public static int calculateNumberOfValues(long lastSync){
        return (int)((calculateStartTime()-lastSync)/900000);
    }

    /**
     * Moves the clock to the next quarter boundary with zero seconds: 10:07:42 gives 10:15:00, and
     * exactly 10:15 gives 10:30.
     */
    public static long calculateEndOfCurrentQuarter(){
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(System.currentTimeMillis());
        int minute = getNextQuarter(timeCalendar.get(Calendar.MINUTE));
        timeCalendar.set(Calendar.MINUTE, minute);
        timeCalendar.set(Calendar.SECOND,0);
        timeCalendar.set(Calendar.MILLISECOND,0);
        return timeCalendar.getTimeInMillis();
    }

    private static int calculateNumberOfValuesToEndOfQuarter(long lastSync){
        return (int)((calculateEndOfCurrentQuarter()-lastSync)/900000);
    }

    /**
     * Milliseconds the default zone is ahead of UTC at this moment, DST included, for example
     * 7200000 for UTC+1 during summer time.
     */
    protected static int getShiftTime(){
        Calendar cal = Calendar.getInstance();
        int tShift = cal.get(Calendar.ZONE_OFFSET)+ cal.get(Calendar.DST_OFFSET);
        return tShift;
    }
}
