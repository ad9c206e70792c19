/*
 * Declares the Java side of a bridge to native code: each method marked native is implemented in
 * the libraries that the constructor loads, and the public methods with empty bodies do nothing
 * unless a subclass overrides them. Construction runs loadLibrary, which loads both libraries and
 * then calls init. If loading fails, the error is only printed and loaded stays false, so native
 * calls on that instance fail at call time. ReadyToAuthenticate is the one concrete method with a
 * body, and it passes control straight to the native doAuthentication.
 */
package com.component;

/*
 *  Base class to connect to the Native library
 */
public class Ckslibrary {

    /**
     * Invoked by loadLibrary only after both libraries have loaded, because a native method cannot
     * be bound before its library is present.
     */
    public native void init();
    public native void onExit();

    public native boolean IsReady();

    public native void ConnectionStablished();
    public native void ConnectionLost();





    /**
     * Each of the three addresses is passed as a type code followed by its raw bytes, and the
     * native side receives them in that order.
     */
    public native void SetAddresses(int PlatonAddressType, byte PlatoAddress[],
                                    int AuthenticationAddressType, byte AuthenticationAddress[],
                                    int SignallingAddressType, byte SignallingAddress[]);

    public native void SetLocalSocketPort(int port);

    
    /**
     * Takes every connection setting in one call, with numeric flags passed as int beside true
     * booleans, so the argument order must match the native signature exactly.
     */
    public native void setCredentials(int platonSsl, String platonDns,
                                      String authenticationDns, String introducerDns,
                                      String whiteLabel, String deviceId, String instanceId, String version, int optimisation2protect,
                                      String phoneNumber, String dataCentre, String clientType,
                                      int serverPort, long clientId, int connectionType, int retryCount,
                                      String registrationURL, int registrationServiceSsl, boolean activationMode, int connectionId);


    public native void CallToNumber(String DialedNumber);
    public native void CancelCall();
    public native void SendBusy();
    public native void AcceptCall();

    public native void SetHold(boolean enabled);
    public native void SetMute(boolean enabled);
    
    /**
     * Sends the whole array, since no length is passed, so the caller must size it to the packet.
     */
    public native void SendRtp(byte packetData[]);
    public native void SilentPacket(byte packetData[]);
    public native void SendDtmf(int Dtmf);
    public native void SendDtmfSipInfo(int Dtmf);
    public native void SetPingIntervalTime(int seconds);

    public native void RequestBalance();
    public native void RequestBalanceUrl();

    public native void ConnectBalanceServer();
    public native void balanceURLRequestTimeout();
        
    public native void setPlatinumOpcode(int opcodeId);
    public native void sendAuthCSUM(int CSUMEnumeration, int id, String CSUMS);
    public native void setReportSettings(boolean isEncryptionSet);
    
    public native void connectAuthServer();
    
    
    public native String GetAuthAddress();
    public native String GetDnsAddress();
    public native String GetVpnAddress();
    public native String GetAAAG();
    
    
    
    public native String GetAuthProtocolVersion();
    public native int GetVpnProtocolVersion();
    

    
    public native void connectVpn();
    

    public native String EncryptDecryptAndReturnValue(String valueTE, String Password );


    public native void useCustomAuth(boolean value);
    public native void setCustomAuth(String auth,boolean tcp);
    public native int GetComponentVersion();


    public native void SetAuthDomainResolved(boolean state);
    public native void ReportException(String what);



    /**
     * Does nothing here, so buffering behaviour exists only in a subclass that overrides it.
     */
    public void BufferAndSerializeRtp(boolean state){ }



    /**
     * A subclass that overrides this without calling super skips the native authentication step.
     */
    public void ReadyToAuthenticate() { doAuthentication(); }
    public native void doAuthentication();


    public void ReAuthenticate(){ }


    /**
     * The payload size and type come as separate arguments, so an override should use payloadSize
     * rather than assume the array length.
     */
    public void receivedRtp(byte data[],int payloadSize, int payloadType){ }

    public void receivedBalance(String balance){}
    public void receivedBalanceURL(String balanceURL){}
    
    public void StoreReportAddress(byte[] NewReportAddress, int reportPort){}
 
    
    /* EVENTS */

    public void ReRegister(int pushLengthAndQuality,
    					   byte[] sessionIdPayload, int sessionIdLength,
    					   byte[] authenticationKey, int authenticationKeyLength,
    					   byte[] vpnKey, int vpnKeyLength,
    					   byte[] vpnAddress){}
    
    public void UseCashedAuthSettings(){}
    public void AuthenticationVoid(){}
    public void AuthenticationTimeout(){}


    /**
     * Each byte array comes with its own size argument, which gives the number of bytes to use.
     */
    public void RegistrationCompleted(byte[] vpnServer,int serverSize, 
    								  byte[] introducer,int introducerSize,
    								  byte[] deviceId,int deviceIdSize,
    								  boolean ssl, int connectionStatus, boolean depricated2){}


    public void IncommingCallFrom(String callerNumber){}


    public  void UpdateInfo(String number, int code){}
    public  void StoreServerAddress(byte[] introducer,int introducerSize){}


    public  void UpdateDialerInformation(String number, String serverNmber,String iMSI, long serverUi){}
    public  void UpdateDialerState(int state, String data){}
    
    
    /**
     * Empty here, so the settings it receives are dropped unless a subclass overrides it and keeps
     * them.
     */
    public void usingNewAuthSettings(int lenghtAndPushQuality,
                                     byte[] sessionId, int sessionIdLength,
                                     byte[] authKey, int authKeyLength,
                                     byte[] vpnKey, int vpnKeyLength,
                                     byte[] vpnAddress,
                                     boolean vpnSsl,
                                     boolean dataDiverter,
                                     boolean ccsAvailable,
                                     boolean registrationSsl, boolean dnsAddresSecure,
                                     boolean voipHold,
                                     String allowedGson,
                                     String headerEnc,
                                     String serverUrl,
                                     long device_id,
                                     int maxRetransmission,
                                     byte[] ios_payload, int ios_payload_length,
                                     byte[] ua,
                                     int uaLength,
                                     byte[] bearerToken,
                                     boolean vpnKR2Up)
    {

    }
    
    
    /**
     * Unlike SetAddresses, this passes explicit lengths for the key and address arrays.
     */
    public native void setCachedAttributes(int CSUMEnumeration, byte[] authenticationKey,int authenticationKeyLength,
                                    		 byte[] vpnKey,int vpnKeyLength,
                                    		 byte[] vpnAddress,int vpnAddressLength,
                                    		 byte[] extraAttributes,
                                    		 boolean useTCP, boolean useSSL,
                                    		 boolean mneSet, boolean mneSslSet);

    /**
     * Becomes true only after both libraries load, and it is set before init runs.
     */
    public boolean loaded = false;
	public void loadLibrary(){
        try {
            // If this load fails, ckslibrary is never attempted and loaded stays false.
            System.loadLibrary("cryptoxx");
            System.loadLibrary("ckslibrary");

            loaded = true;

            // A failure inside init still leaves loaded true, because the flag is set before this
            // call.
            init();
        } catch (Exception | UnsatisfiedLinkError err) {
            err.printStackTrace();
        }
    }


    /**
     * Every new instance repeats the load, which has no further effect for a library that the same
     * class loader has already loaded.
     */
    public Ckslibrary(){
        loadLibrary();
    }
}
