/*
 * Carries one notification on the event bus: an eventID string that receivers switch on, plus
 * whichever of leg position, EPG position, fault number or BLE characteristic data that event
 * needs. Each constructor fills eventID and a subset of the other fields. Fields a constructor
 * leaves out stay null, and faultID stays 0.
 */
package telverio.com.telverio.eventBus;

import telverio.com.telverio.model.BleCharacteristic;
import telverio.com.telverio.model.Enums;

public class MessageEvent {

    public String eventID;
    public Enums.LegType legPosition;
    public Enums.EpgPositionType epgPosition;
    public int faultID;
    public BleCharacteristic characteristicData;


    public MessageEvent(String MsgEventID,int MsgFaultID) {
        eventID = MsgEventID;
        faultID = MsgFaultID;
    }

    public MessageEvent(String MsgEventID, Enums.LegType MsgLegPosition) {
        eventID = MsgEventID;
        legPosition = MsgLegPosition;
    }
    public MessageEvent(String MsgEventID) {
        eventID = MsgEventID;
    }
    public MessageEvent(String MsgEventID, Enums.EpgPositionType epgType,BleCharacteristic characteristic) {
        eventID = MsgEventID;
        epgPosition = epgType;
        characteristicData =characteristic;}


    public MessageEvent(String MsgEventID, Enums.LegType mlegPosition, BleCharacteristic characteristic) {
        eventID = MsgEventID;
        legPosition = mlegPosition;
        characteristicData=characteristic;
    }
}
