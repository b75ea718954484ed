/*
 * Runs as an Android service that ranges Bluetooth beacons in two UUID regions through the
 * AltBeacon library. It decodes each beacon's identifiers into a tire ID, pressure, temperature
 * and alarm flag, and posts the result as a TireData event on EventBus. A single range notifier
 * sends each beacon, by the first eight characters of its first identifier, to one of two decoders
 * with different bit layouts. Both decoders share a learning mode driven by LearnIdEvent messages:
 * one ID seen both above 180 and below 140 posts a success event, while a 60-second timer posts
 * failure. onCreate must run first, since it configures the parser, creates the lists and
 * registers for events; onDestroy undoes these steps.
 */
package com.obnetra.tpms.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.LearnIdEvent;
import com.obnetra.tpms.bean.TireData;
import com.obnetra.tpms.util.EventBusUtils;
import com.obnetra.tpms.util.HexUtils;
import com.obnetra.tpms.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BeaconBluetoothService extends Service implements BeaconConsumer {
    /**
     * Scan periods are in milliseconds: each scan cycle lasts 500 ms, with a 50 ms pause between
     * background cycles.
     */
    private  final long scanPeriod = 500;
    private  final long betweenScanPeriod = 50;
    private final IBinder binder = new LocalBinder();
    private final String newUuid = "678b8a47-46e9-4600-9384-7b397f4ed506";
    /**
     * Prepended to every ID decoded from a new-format beacon, so those IDs have five characters,
     * like the old-format IDs, which begin with 0 or 1.
     */
    private final String uuidPrefix = "6";

    private final String oldUuid = "b54adc00-67f9-11d9-9669-0800200c9a66";
    private BeaconManager beaconManager;
    /**
     * Each region fixes only the first identifier; the null second and third identifiers match any
     * value, and those two carry the tire ID and reading.
     */
    private Region newRegion =new Region("MOTOR",Identifier.parse(newUuid),null,null);
    private Region oldRegion =new Region("MOTOR1",Identifier.parse(oldUuid),null,null);
    /**
     * Holds the most recent decoded reading; each decoder replaces it before posting.
     */
    private TireData beaconData;
    private ArrayList<Region> regions=new ArrayList<>();
    private List<String> ids =new ArrayList<>();
    private boolean ready=false;
    private boolean learning=false;
    private TpmsApplication application;
    /**
     * Filled only while learning: IDs read below 140 go in lowPressureIds, and IDs read above 180
     * go in highPressureIds.
     */
    private ArrayList<String> lowPressureIds;
    private ArrayList<String> highPressureIds;
    private LearnIdEvent learnEvent;
    /**
     * Bound clients receive this empty binder, so readings reach other components only through
     * EventBus posts.
     */
    public class LocalBinder extends Binder {
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // Clearing the default parsers makes this layout the only one used: a two-byte match code
        // at bytes 2-3, a 16-byte first identifier, two-byte second and third identifiers, a power
        // byte and one data byte.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        beaconManager.setBackgroundScanPeriod(scanPeriod);
        beaconManager.setForegroundScanPeriod(scanPeriod);
        beaconManager.setBackgroundBetweenScanPeriod(betweenScanPeriod);
        beaconManager.setAndroidLScanningDisabled(true);
        // Binding is asynchronous; ranging starts only once the library calls
        // onBeaconServiceConnect.
        beaconManager.bind(this);
        application =TpmsApplication.getInstance();
        // The lists are created before registering on EventBus, so a learn event can never reach a
        // null list.
        lowPressureIds =new ArrayList<>();
        highPressureIds =new ArrayList<>();
        Logger.error("----beaconService----启动了------");
        EventBusUtils.registerEventBus(this);
    }
    public BeaconBluetoothService() {
        super();
    }
    @Override
    public void onBeaconServiceConnect() {
        // The notifier is attached before ranging starts so the first results reach it. Each
        // region starts in its own try, so a failure for one still lets the other start.
        beaconManager.addRangeNotifier(rangeNotifier);
        try {
            beaconManager.startRangingBeaconsInRegion(oldRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            beaconManager.startRangingBeaconsInRegion(newRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private RangeNotifier rangeNotifier=new RangeNotifier() {
        @Override
        public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region ) {
            // Both regions report through this one notifier, so each beacon is classified by its
            // first identifier rather than by the region argument.
            if (collection.size() > 0) {
                Logger.error("--------beacon数量--------"+ collection.size());
                Iterator<Beacon> beaconIterator = collection.iterator();
                while (beaconIterator.hasNext()) {
                    Beacon beacon = beaconIterator.next();
                    // Only the first eight characters of each UUID are compared, ignoring case; a
                    // beacon matching neither prefix is ignored.
                    if (beacon.getId1().toString().toUpperCase().contains(newUuid.substring(0, 8).toUpperCase())) {
                        Logger.error("-----学习中，新的beacon--信息--😁哈哈" + beacon.toString());
                        handleNewBeacon(beacon);
                    } else if (beacon.getId1().toString().toUpperCase().contains(oldUuid.substring(0, 8).toUpperCase())) {
                        Logger.error("-----学习中，旧的beacon--信息--😁哈哈" + beacon.toString());
                        handleOldBeacon(beacon);
                    }
                }
            }
        }
    };
    private void handleNewBeacon(Beacon beacon){
        Logger.error("-----学习中beacon--信息--新的"+beacon.toString());
        String id;
        int pressure;
        int temp;
        int alarmType=0;
        // The second identifier becomes the tire ID: HexUtils renders it at width 4, and
        // uuidPrefix is put in front.
        int cpHexInt = beacon.getId2().toInt();
        byte[] cpData = beacon.getId3().toByteArray();
        String cpHex = HexUtils.intToPaddedHex(cpHexInt, 4);
        id = (uuidPrefix+cpHex).toUpperCase();
        // The third identifier carries the reading as 16 bits: the top 7 give temperature and the
        // low 9 give pressure.
        String dataBinary = toBinaryString(beacon.getId3().toInt());
        StringBuilder finalString=new StringBuilder();
        // Leading zeros are restored so the fixed split at index 7 lines up; for example, 30800
        // (0x7850) converts to 15 digits and gains one zero.
        if(dataBinary.length()<16){//补0
            int makeNum =16-dataBinary.length();
            for (int i=1;i<makeNum+1;i++){
                dataBinary="0"+dataBinary;
            }
        }
        // Temperature is the 7-bit value minus 40, so bits 0111100 (60) give 20. Two results get
        // special handling: 86 leaves alarmType 0, while 87 sets alarmType 1 and reports
        // temperature 0.
        temp=binaryCharsToInt(dataBinary.substring(0, 7).toCharArray())-40;
        if(temp==86){
            alarmType=0;
        }else if(temp==87){
            alarmType=1;
            temp=0;
        }
        dataBinary.substring(7);
        // Pressure is the low 9 bits doubled: bits 001010000 are 80, giving 160, which lies
        // between the thresholds and so joins neither learning list.
        pressure=binaryCharsToInt(dataBinary.substring(7).toCharArray())*2;
        if(learning){
            Logger.error("-------学习中-------");
            // One reading can pass at most one of the two checks, and readings from 140 to 180
            // inclusive are not collected. Success needs the same ID on both sides, in either
            // order, such as 200 and then 120.
            if(pressure>180){
                Logger.error("-------学习中---胎压大于180----"+id);
                highPressureIds.add(id);
                // Clearing the opposite list ends this learning round. A later learning start
                // begins with both lists empty.
                if(!lowPressureIds.isEmpty()&&lowPressureIds.contains(id)){
                    Logger.error("-------学习成功-----"+id);
                    // Cancelling the timer stops it from posting a failure after the success
                    // event.
                    learnTimer.cancel();
                    learnEvent=new LearnIdEvent(0,1,"learn success",id);
                    EventBus.getDefault().post(learnEvent);
                    learning=false;
                    lowPressureIds.clear();
                }
            }
            if(pressure<140){
                Logger.error("-------学习中---胎压小于140----"+id);
                lowPressureIds.add(id);
                if(!highPressureIds.isEmpty()&&highPressureIds.contains(id)){
                    Logger.error("-------学习成功-----"+id);
                    learnTimer.cancel();
                    learnEvent=new LearnIdEvent(0,1,"learn success",id);
                    EventBus.getDefault().post(learnEvent);
                    learning=false;
                    highPressureIds.clear();
                }
            }
        }
        // The timestamp is in whole seconds. The reading is posted whether or not learning is on.
        long cur = System.currentTimeMillis() / 1000;
        beaconData = new TireData(id, pressure, temp,alarmType, cur);
        Log.i("实时蓝牙数据","beacon:"+beaconData.toString());
        EventBusUtils.postEvent(beaconData);
    }
    /**
     * Sums each digit times 16 to the power of its place from the right, so "0x1F" gives 15 + 1*16
     * = 31. Input rejected by isHexString yields 0, and more than eight digits overflow the int
     * and wrap.
     */
    public static int hexStringToInt(String hex) {
        int i = 0;
        if(isHexString(hex)) {
            // Upper-casing first lets the prefix check catch a lowercase 0x too.
            hex = hex.toUpperCase();
            if (hex.length() > 2 && hex.charAt(0) == '0' && hex.charAt(1) == 'X') {
                hex = hex.substring(2);
            }
            for(int j = hex.length(), k = 0; k < j; k++) {
                char c = hex.charAt(j - k - 1);
                try {
                    i += hexDigitValue(c) * power(16, k);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return i;
    }

    /**
     * Multiplies n by itself nCount times, so power(16, 2) is 256. A negative exponent throws,
     * zero returns 1, and results past the int range wrap.
     */
    public static int power(int n, int nCount) throws Exception {
        int nValue = 1;
        if(nCount < 0) {
            throw new Exception("nCount can't small than 1!");
        } else if(nCount == 0) {
            return 1;
        } else {
            for(int i = 0; i < nCount; ++i) {
                nValue *= n;
            }
            return nValue;
        }
    }
    /**
     * Maps '0'-'9' to 0-9, and 'a'-'f' and 'A'-'F' to 10-15, so 'c' gives 12; any other character
     * throws.
     */
    public static int hexDigitValue(char c) throws Exception {
        if(c >= 48 && c <= 57) {
            return c - 48;
        } else if(c >= 97 && c <= 102) {
            return c - 97 + 10;
        } else if(c >= 65 && c <= 70) {
            return c - 65 + 10;
        } else {
            throw new Exception("error param");
        }
    }
    /**
     * Accepts a string only if every character after an optional 0x or 0X is a hex digit; the
     * prefix is skipped only when more characters follow it.
     */
    public static boolean isHexString(String s) {
        int n = 0;
        if(s.length() > 2 && s.charAt(0) == '0' && (s.charAt(1) == 120 || s.charAt(1) == 88)) {
            n = 2;
        }
        for(int i = n; i < s.length(); ++i) {
            char c = s.charAt(i);
            if(c < 48 || c > 57) {
                if(c < 65 || c > 70) {
                    if(c < 97 || c > 102) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * 将一个10进制的数字转成二进制字符串
     * @param number 需要转换的数字
     * @return 转换后的二进制的字符串
     */
    private static String toBinaryString(int number){
        // Each pass puts the remainder in front and halves the number; once the quotient is 0 or
        // 1, it becomes the leading digit. Example 6: 0, then 1 with quotient 1, gives 110. Input
        // 0 returns an empty string, which the caller pads to zeros.
        StringBuffer stringBuffer = new StringBuffer();
        while(number != 0 && number != 1){
            stringBuffer.insert(0,number%2);
            number/=2;
            if(number == 0||number ==1){
                stringBuffer.insert(0,number%2);
            }
        }
        return stringBuffer.toString();
    }
    /**
     * 把二进制字符串转换为十进制
     */
    private static int binaryCharsToInt(char[] chars){
        // Reads from the last character, weighting each digit by 2 to the power of x, its distance
        // from the end; count rebuilds that power by doubling. "101" gives 1 + 0*2 + 1*4 = 5, and
        // a non-digit makes Integer.parseInt throw.
        int sum = 0;
        int num = chars.length - 1;
        int x = 0 ;
        while(num>=0){
            int count = 1;
            if(x == 0){
                count = 1;
            }
            else if(x == 1){
                count = 2;
            }
            else {
                count = 2;
                for(int c=1;c<x;c++){
                    count*=2;
                }
            }
            sum += count*Integer.parseInt(String.valueOf(chars[num]));
            num--;
            x++;
        }
        return sum;
    }
    private void handleOldBeacon(Beacon beacon){
        Logger.error("-----beacon--信息--老的"+beacon.toString());
        String id;
        int pressure;
        int temp;
        int alarmType=0;
        int cpHexInt = beacon.getId2().toInt();
        byte[] cpData = beacon.getId3().toByteArray();
        String cpHex;
        // The top bit of the third identifier's first byte picks the ID prefix: 1 when set, 0 when
        // clear.
        if ((cpData[0] & 0x80) == 0x80) {
            cpHex = HexUtils.intToPaddedHex(cpHexInt, 4);
            id = ("1" + cpHex).toUpperCase();
        } else {
            cpHex = HexUtils.intToPaddedHex(cpHexInt, 4);
            id = ("0" + cpHex).toUpperCase();
        }
        // The low 7 bits minus 0x28 (40) give temperature: 0xBC masks to 0x3C, which is 60, giving
        // 20 and the prefix 1.
        temp = (cpData[0]&0x7F)-0x28;
        if(temp==86){
            alarmType=0;
        }else if(temp==87){
            alarmType=1;
            temp=0;
        }
        // The second byte is read unsigned, times 2.5, then truncated: 0x50 (80) gives 200, and
        // 0x33 (51) gives 127.5, which becomes 127.
        pressure = (int) ((cpData[1] & 0xFF)*2.5);
        // Both decoders share these lists, but new IDs start with 6 and old ones with 0 or 1, so a
        // match always pairs two readings of one format.
        if(learning){
            Logger.error("-------学习中-------");
            if(pressure>180){
                Logger.error("-------学习中---胎压大于180----"+id);
                highPressureIds.add(id);
                if(!lowPressureIds.isEmpty()&&lowPressureIds.contains(id)){
                    Logger.error("-------学习成功-----"+id);
                    learnTimer.cancel();
                    learnEvent=new LearnIdEvent(0,1,"learn success",id);
                    EventBus.getDefault().post(learnEvent);
                    learning=false;
                    lowPressureIds.clear();
                }
            }
            if(pressure<140){
                Logger.error("-------学习中---胎压小于140----"+id);
                lowPressureIds.add(id);
                if(!highPressureIds.isEmpty()&&highPressureIds.contains(id)){
                    Logger.error("-------学习成功-----"+id);
                    learnTimer.cancel();
                    learnEvent=new LearnIdEvent(0,1,"learn success",id);
                    EventBus.getDefault().post(learnEvent);
                    learning=false;
                    highPressureIds.clear();
                }
            }
        }
        long cur = System.currentTimeMillis() / 1000;
        beaconData = new TireData(id, pressure, temp,alarmType, cur);
        Log.i("实时蓝牙数据","beacon:"+beaconData.toString());
        EventBusUtils.postEvent(beaconData);
    }
    /**
     * Gives learning 60 seconds, ticking each second with no action. At the end it turns learning
     * off and posts status 2; success or a stop event cancels it first.
     */
    private CountDownTimer learnTimer =new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            Logger.error("-------学习失败-------");
            learning=false;
            learnEvent=new LearnIdEvent(0,2,"learn failure");
            EventBus.getDefault().post(learnEvent);
        }
    };
    /**
     * Runs on an EventBus background thread and handles only events whose getDes() is 1. Status 0
     * starts a fresh round with both lists cleared and the timer restarted; any other status stops
     * learning, cancels the timer and clears only the low list.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReviceLearnEvent(LearnIdEvent event){
        if(event!=null){
            if(event.getDes()==1){
                //学习开始通知
                if(event.getStatus()==0){
                    learning=true;
                    lowPressureIds.clear();
                    highPressureIds.clear();
                    learnTimer.start();
                }else {
                    learning=false;
                    learnTimer.cancel();
                    lowPressureIds.clear();
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        // Ranging stops for both regions before the notifier is removed and the manager unbound;
        // EventBus is unregistered last.
        super.onDestroy();
        try {
            beaconManager.stopRangingBeaconsInRegion(newRegion);
            beaconManager.stopRangingBeaconsInRegion(oldRegion);
            Logger.error("----beaconService----销毁了------");
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.error("----beaconService----销毁了--catch----");
        }
        beaconManager.removeRangeNotifier(rangeNotifier);
        beaconManager.unbind(this);
        EventBusUtils.unregisterEventBus(this);
    }
}
