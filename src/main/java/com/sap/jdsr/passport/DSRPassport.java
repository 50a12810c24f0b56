/*
 * Holds one passport as byte arrays, each cut to its Constants width, plus String and hex caches
 * that getters decode on first use. Data comes in three ways: through the constructors, which
 * encode Strings as UTF-8 and hand everything to setByFields; through the *Internal setters; or
 * through setPassport, which copies another passport. It leaves as bytes through EncodeDecode in
 * getNetPassport and getPassportArrayData. Variable-part items sit in two lists, system (type 1)
 * and application, each with a running length total that getVarItemsLength uses to size the
 * encoded variable parts.
 */
package com.sap.jdsr.passport;

import com.sap.jdsr.statistics.DSRConvert;
import com.sap.jdsr.util.ConvertHelper;
import com.sap.jdsr.writer.DsrIPassport;
import com.sap.jdsr.writer.DsrISubRecordCert;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DSRPassport implements DsrIPassport {

	
	/**
	 * getClientNumber returns this when the first client byte is zero.
	 */
	private static final String NA_STRING = "N.A";	
	
	private int traceFlag = 0; /* flags for generating statistics data */
	private int serviceType = 0; /* numeric indicator for the application type */
	private int actionType = 0; /* numeric indicator for the actions of the monitored application (parent) */

	/**
	 * Each String field below caches the decoded form of its byte array. Getters fill a cache only
	 * while it is null, and the byte-array *Internal setters reset it to null.
	 */
	private String systemId = null; /* instance name of system */
	private String prevSystemId = null; /* instance name of parent system */
	private String action = null; /* Action of monitored application */
	private String userId = null; /* user id under which DSRPassport particle was requested */
	private String transId = null; /* current transaction identification */
	private String client = null; /* Numeric representation of the client */
	private String connectionId = null; /* Connection ID as hex String */
	private String rootContextId = null; /* Root context ID as hex String */

	protected int connectionCounter = 0; /* Net connection number */

	/**
	 * Each byte array is at most the matching Constants width long, for example 32 for
	 * systemIdByte and 40 for actionByte, because every path that stores them clips longer input.
	 */
	private byte systemIdByte[] = null; /* instance name of system */
	private byte prevSystemIdByte[] = null; /* instance name of parent system */
	private byte actionByte[] = null; /* Action of monitored application */
	private byte userIdByte[] = null; /* user id under which DSRPassport particle
										 was requested */
	private byte transIdByte[] = null; /* current transaction identification */
	private byte clientByte[] = null; /* Numeric representation of the client */

	protected byte[] connectionIdByte = null; /* Connection ID */

	/**
	 * Kept unless setByFields or setSystemTypeInternal overwrites it.
	 */
	private int systemType = 2;
	private byte rootContextIdByte[] = null; /* Root context ID */

	/**
	 * getVarItems returns the system items first and the application items after them, and getItem
	 * searches in the same order.
	 */
	protected ArrayList<DSRPassportApplVarPart> sysVarItems = new ArrayList<DSRPassportApplVarPart>(); /* Passport system information */
	protected ArrayList<DSRPassportApplVarPart> appVarItems = new ArrayList<DSRPassportApplVarPart>(); /* Passport application information */
	/**
	 * Running sums of getLength() for the items added through the add* methods. setPassport takes
	 * them from the source passport instead.
	 */
	protected int appVarItemsLength = 0;
	protected int sysVarItemsLength = 0;
	
	
	private static final int unusedSixConstant = 6;

	/**
	 * Create an DSRPassport object.
	 * Init with default values for unused fields
	 */
	public DSRPassport() {
	}



	/**
	 * Constructor for DSRPassport protocol data.
	 */

	public DSRPassport(int version, int flag, String system, int service, String user, 
			String action, int actionType, String parentsystem, String transactionid,  String clientnumber, int systemtype,
			byte[] rootcontextid, byte[] connectionid, int connectionCounter) {


		byte temp[] = null;
		byte systemB[] = null;
		byte userB[] = null;
		byte actionB[] = null;
		byte prevSystemB[] = null;
		byte transactionidB[] = null;
		byte clientnumberB[] = null;



		
		// A null String leaves its byte array null, so setByFields leaves that field unset. UTF-8
		// is a charset every Java platform must support, so these catch blocks do not run in
		// practice.
		if (system != null) {
			try {
				temp = system.getBytes("UTF-8");
				systemB = temp;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (user != null) {
			try {
				temp = user.getBytes("UTF-8");
				userB = temp;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}

		if (action != null) {
			try {
				temp = action.getBytes("UTF-8");
				actionB = temp;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	

		}

		if (parentsystem != null) {
			try {
				temp = parentsystem.getBytes("UTF-8");
				prevSystemB = temp;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}

		if (transactionid != null) {
			try {
				temp = transactionid.getBytes("UTF-8");
				transactionidB = temp;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
		}
		if (clientnumber != null) {
			try {
				temp = clientnumber.getBytes("UTF-8");
				clientnumberB = temp;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
		}
		// setByFields copies and clips each array; for example, a 45-byte action keeps its first
		// 40 bytes.
		setByFields(version, flag, systemB, service, userB, actionB, actionType, prevSystemB, transactionidB, clientnumberB, systemtype, rootcontextid,connectionid, connectionCounter);	     
	}

	/**
	 * Constructor for DSRPassport protocol data.
	 */

	public DSRPassport(int version, int flag, byte[] system, int service, byte[] user, byte[] action, 
			int actionType, byte[] parentsystem, byte[] transactionid, byte[] clientnumber, int systemtype,  
			byte[] rootcontextid, byte[] connectionid, int connectionCounter) {   
		// setByFields copies the caller's arrays, so later changes to them do not reach this
		// passport.
		setByFields(version, flag, system, service, user, action, actionType, parentsystem, transactionid, clientnumber, 
				systemtype, rootcontextid,connectionid, connectionCounter);
	}

	@Override
	public void clear() {
	}

	@Override
	public boolean isValid() {
		return true;
	}


	@Override
	public boolean setByNetPassport(byte[] passport) {
		return false;
	}

	@Override
	public byte[] getNetPassport() {
		// The whole encoding is delegated to EncodeDecode, given this passport.
		return EncodeDecode.encodeBytePassport(this);
	}
	/**
	 * Passes an explicit connection id and counter to the encoder together with this passport.
	 */
	public byte[] getNetPassport(byte[] tmpConnectionIdByte, int connectionCounter) {
		return EncodeDecode.encodeBytePassport(this, tmpConnectionIdByte, connectionCounter);
	}

	@Override
	public void setByPassport(DsrIPassport passport) {
	}
	@Override
	public void setByCert(DsrISubRecordCert cert) {
	}
	@Override
	public DsrISubRecordCert getSubRecordCert() {
		return null;
	}
	@Override
	public boolean setTransId(String transid) {
		return true;
	}
	@Override
	public String getTransId() {
		try {
			// Decodes once and caches the result. setTransIdBytesInternal resets transId to null,
			// so the next call decodes the new bytes.
			if (transId==null && this.transIdByte!=null) {
				// Decodes all stored bytes; transIdByte is already clipped to Constants.transIdLen.
				transId = new String(this.transIdByte, 0, this.transIdByte.length, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 

		return transId;
	}
	@Override
	public void setTraceFlag(int traceflag) {
		this.traceFlag=traceflag;
		
	}

	@Override
	public void addSATToTraceFlag() {
	}

	@Override
	public void removeSATFromFraceFlag() {
	}

	@Override
	public boolean isSATSetInTraceFlag() {
		return false;
	}

	@Override
	public int getTraceFlag() {

		return this.traceFlag;
	}

	@Override
	public void setService(int srv) {
	}

	@Override
	public int getService() {
		return this.serviceType;
	}

	@Override
	public void setActionType(int actiontype) {
	}

	@Override
	public int getActionType() {
		return this.actionType;
	}

	@Override
	public boolean setCompName(String compname) {
		return false;
	}

	@Override
	public String getCompName() {
		// A cached String takes precedence. It may be the full text given to setSystemIdInternal,
		// which is longer than the stored 32 bytes.
		if (this.systemId!=null){
			return this.systemId;
		}
		// Decodes the whole array as UTF-8. If clipping cut a multibyte character, Java's decoder
		// puts a replacement character in its place.
		if (this.systemId==null && this.systemIdByte != null) {
			try {
				this.systemId = new String(this.systemIdByte, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
		return this.systemId;
	}

	@Override
	public boolean setPrevCompName(String prevcompname) {
		return false;
	}

	@Override
	public String getPrevCompName() {
		// Same caching as getCompName, applied to the parent system bytes.
		if (this.prevSystemId!=null){
			return this.prevSystemId;
		}
		if (this.prevSystemId==null && this.prevSystemIdByte != null) {        	
			try {
				this.prevSystemId = new String(this.prevSystemIdByte, "UTF-8");        	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return this.prevSystemId;
	}

	@Override
	public boolean setAction(String action) {
		return false;
	}

	@Override
	public String getAction() {
		if (this.action!=null){
			return this.action;
		}
		// Decodes and caches on the first call; a null actionByte leaves the result null.
		if (this.actionByte != null) {        	
			try {
				this.action = new String(this.actionByte, "UTF-8");        	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	

		}
		return this.action;
	}

	@Override
	public boolean setUserId(String userid) {
		return false;
	}

	@Override
	public String getUserId() {
		if (this.userId!=null){
			return this.userId;
		}
		// Decodes and caches on the first call; a null userIdByte leaves the result null.
		if (this.userIdByte != null) {        	
			try {
				this.userId = new String(this.userIdByte, "UTF-8");        	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	

		}
		return this.userId;
	}

	@Override
	public int getConnectionCounter() {
		return this.connectionCounter;
	}

	/**
	 * Returns a fresh copy, so callers cannot change clientByte. Returns null when no client bytes
	 * were stored.
	 */
	public byte[] getClientNumberBytes() {
		byte[] res = null;
		if (this.clientByte!=null) {
			res = new byte[this.clientByte.length];
			System.arraycopy(this.clientByte, 0, res, 0, this.clientByte.length);
		}
		return res;
	}

	@Override
	public String getClientNumber() {
		// Decodes only when nothing is cached and at least one byte exists, so an empty array
		// leaves client null.
		if (this.client==null && this.clientByte != null && this.clientByte.length>0) { 
			// A zero first byte gives NA_STRING whatever the other bytes are; for example,
			// {0,'1','2'} gives "N.A".
			if (this.clientByte[0]==0) {
				this.client = NA_STRING;
			} else {
				try {
					this.client = new String(this.clientByte, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
			}
		}
		return client;
	}

	@Override
	public int getSystemType() {
		return this.systemType;
	}

	/**
	 * This and the byte getters below each return a new copy of their array, or null if it was
	 * never set. setPassport depends on this to copy another passport.
	 */
	public byte[] getSystemIdBytes() {
		byte[] res = null;
		if (this.systemIdByte!=null) {
			res = new byte[this.systemIdByte.length];
			System.arraycopy(this.systemIdByte, 0, res, 0, this.systemIdByte.length);
		}
		return res;
	}	

	public byte[] getPrevSystemIdBytes() {
		byte[] res = null;
		if (this.prevSystemIdByte!=null) {
			res = new byte[this.prevSystemIdByte.length];
			System.arraycopy(this.prevSystemIdByte, 0, res, 0, this.prevSystemIdByte.length);
		}
		return res;
	}
	public byte[] getUserIdBytes() {
		byte[] res=null;
		if (this.userIdByte!=null) {
			res = new byte[this.userIdByte.length];
			System.arraycopy(this.userIdByte, 0, res, 0, this.userIdByte.length);	
		}
		return res;
	}
	public byte[] getTransIdBytes() {
		byte[] res = null;
		if (this.transIdByte!=null) {
			res = new byte[this.transIdByte.length];
			System.arraycopy(this.transIdByte, 0, res, 0, this.transIdByte.length);
		}
		return res;
	}
	public byte[] getActionBytes() {
		byte[] res=null;
		if (this.actionByte!=null) {
			res = new byte[this.actionByte.length];
			System.arraycopy(this.actionByte, 0, res, 0, this.actionByte.length);

		}
		return res;
	}
	@Override
	public byte[] getRootContextIdBytes() {
		byte[] res = null;
		if (this.rootContextIdByte!=null) {
			res = new byte[this.rootContextIdByte.length];
			System.arraycopy(this.rootContextIdByte, 0, res, 0, this.rootContextIdByte.length);
		}
		return res;
	}

	@Override
	public byte[] getConnectionIdBytes() {
		byte[] res = null;
		if (this.connectionIdByte!=null) {
			res = new byte[this.connectionIdByte.length];
			System.arraycopy(this.connectionIdByte, 0, res, 0, this.connectionIdByte.length);
		}
		return res;
	}

	@Override
	public void setConnectionCounter(int connectionCounter) {
	}

	@Override
	public void setConnectionIdBytes(byte[] conId) {
	}

	@Override
	public String getConnectionIdHex() {
		// Built and cached on the first call. setConnectionIdBytesInternal resets the cache so the
		// hex matches new bytes.
		if (this.connectionId==null && this.connectionIdByte!=null) {
			this.connectionId = ConvertHelper.byteArrayToHex(this.connectionIdByte);
		}
		return this.connectionId;
	}

	@Override
	public String getRootContextIdHex() {
		// Built and cached on the first call. setRootContextIdBytesInternal resets the cache so
		// the hex matches new bytes.
		if (this.rootContextId==null  && this.rootContextIdByte!=null) {
			this.rootContextId = ConvertHelper.byteArrayToHex(this.rootContextIdByte);
		}
		return this.rootContextId;
	}
	
    public void setVesrionInternal(int version)
    {
    }

    public void setTraceFlagInternal(int traceFlag)
    {
        this.traceFlag = traceFlag;
    }

    /**
     * The limit is applied to the encoded UTF-8 bytes, e.g. a
     * 32-character id containing "é" encodes to 33 bytes and is cut to 32.
     */
    public void setSystemIdInternal(String systemId)
    {
    	if (systemId!=null) {
        	int len = systemId.getBytes(Charset.forName(Constants.stringEncoding)).length;
        	if (len > Constants.systemIdLen) {
        		len = Constants.systemIdLen;
        	}
            // The full String is cached even when the bytes are clipped. getCompName then returns
            // the whole text, while getSystemIdBytes returns at most 32 bytes.
            this.systemId = systemId;
    		this.systemIdByte = new byte[len];
    		try {
    			System.arraycopy(systemId.getBytes(Constants.stringEncoding), 0, this.systemIdByte, 0, len);
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}	
    	}
    }

    public void setServiceTypeInternal(int serviceType)
    {
        this.serviceType = serviceType;
    }

    public void setUserIdInternal(String userId)
    {
    	if (userId!=null) {
        	// Measured in encoded UTF-8 bytes and cut to userIdLen (32); the cached String keeps
        	// the full text.
        	int len = userId.getBytes(Charset.forName(Constants.stringEncoding)).length;
        	if (len > Constants.userIdLen) {
        		len = Constants.userIdLen;
        	}
            this.userId = userId;
    		this.userIdByte = new byte[len];
    		try {
    			System.arraycopy(userId.getBytes(Constants.stringEncoding), 0, this.userIdByte, 0, len);
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}	
    	}
    }

    public void setActionInternal(String action)
    {
    	if (action!=null) {
        	// Measured in encoded UTF-8 bytes and cut to actionLen (40); for example, a 50-byte
        	// action keeps bytes 0 to 39.
        	int len = action.getBytes(Charset.forName(Constants.stringEncoding)).length;
        	if (len > Constants.actionLen) {
        		len = Constants.actionLen;
        	}
            this.action = action;
    		this.actionByte = new byte[len];
    		try {
				System.arraycopy(action.getBytes(Constants.stringEncoding), 0, this.actionByte, 0, len);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
    	}
    }

    public void setActionTypeInternal(int actionType)
    {
        this.actionType = actionType;
    }

    public void setPrevSystemIdInternal(String prevSystemId)
    {
    	if (prevSystemId!=null) {
        	// Measured in encoded UTF-8 bytes and cut to prevSystemIdLen (32); getPrevCompName
        	// returns the unclipped String cached below.
        	int len = prevSystemId.getBytes(Charset.forName(Constants.stringEncoding)).length;
        	if (len > Constants.prevSystemIdLen) {
        		len = Constants.prevSystemIdLen;
        	}
            this.prevSystemId = prevSystemId;
    		this.prevSystemIdByte = new byte[len];
    		try {
				System.arraycopy(prevSystemId.getBytes(Constants.stringEncoding), 0, this.prevSystemIdByte, 0, len);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
    	}
    	
    }

    public void setTransIdInternal(String transId)
    {
    	if (transId!=null) {
        	// The limit counts chars from length(), not encoded bytes. For an ASCII id of 40
        	// chars, len becomes 32 and the first 32 bytes are kept.
        	int len = transId.length();
        	if (len > Constants.transIdLen) {
        		len = Constants.transIdLen;
        	}
            this.transId = transId;
    		this.transIdByte = new byte[len];
    		try {
				System.arraycopy(transId.getBytes(Constants.stringEncoding), 0, this.transIdByte, 0, len);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
    	}
    }

    public void setTransIdBytesInternal(byte[] transIdBytes)
    {
  		// transIdBytes must be non-null, because .length is read before any check.
  		int len = transIdBytes.length;
    	if (len > Constants.transIdLen) {
    		len = Constants.transIdLen;
    	}
		this.transIdByte = new byte[len];
		System.arraycopy(transIdBytes, 0, this.transIdByte, 0, len);	        	
		// Clears the cached String so getTransId decodes the new bytes.
		this.transId = null;
    }

    public void setClientBytesInternal(byte[] clientBytes)
    {
    	// clientBytes must be non-null. Input longer than clientNumberLen (3) is cut; for example,
    	// {'1','0','0','5'} keeps "100".
    	int len = clientBytes.length;
    	if (len > Constants.clientNumberLen) {
    		len = Constants.clientNumberLen;
    	}
		this.clientByte = new byte[len];
		System.arraycopy(clientBytes, 0, this.clientByte, 0, len);	        	
		this.client = null;
    }

    public void setSystemTypeInternal(int systemType)
    {
        this.systemType = systemType;
    }
    
    public void setRootContextIdBytesInternal(byte[] rootContextIdBytes)
    {
    	
    	// rootContextIdBytes must be non-null. Only the first 16 bytes are kept, and the hex cache
    	// is reset.
    	int len = rootContextIdBytes.length;
    	if (len > Constants.rootContextLen) {
    		len = Constants.rootContextLen;
    	}
		this.rootContextIdByte = new byte[len];
		System.arraycopy(rootContextIdBytes, 0, this.rootContextIdByte, 0, len);	        	
		this.rootContextId = null;
    }

    public void setConnectionIdBytesInternal(byte[] connectionIdBytes)
    {
    	
    	// connectionIdBytes must be non-null. Only the first 16 bytes are kept, and
    	// getConnectionIdHex rebuilds its hex on the next call.
    	int len = connectionIdBytes.length;
    	if (len > Constants.connectionIdLen) {
    		len = Constants.connectionIdLen;
    	}
		this.connectionIdByte = new byte[len];
		System.arraycopy(connectionIdBytes, 0, this.connectionIdByte, 0, len);	        	
		this.connectionId = null;
    }

    public void setConnectionCounterInternal(int connectionCounter)
    {
        this.connectionCounter = connectionCounter;
    }

	/**
	 * Copies the source through its copying getters, stamps currentPassportVersion, and passes a
	 * null connection id and a counter of 0. The null id makes setByFields leave connectionIdByte
	 * as it was.
	 */
	public void setPassport(DSRPassport pass) {
		setByFields(Constants.currentPassportVersion, pass.getTraceFlag(), pass.getSystemIdBytes(), pass.getService(), pass.getUserIdBytes(), pass.getActionBytes(), pass.getActionType(), 
				pass.getPrevSystemIdBytes(), pass.getTransIdBytes(), pass.getClientNumberBytes(), 
				pass.getSystemType(), pass.getRootContextIdBytes(), null, 0);
		
		// split variable parts into system (type 1) and application items
		DSRPassportApplVarPart[] varParts = pass.getVarItems();
		if (varParts.length>0) {
			for (int i=0; i<varParts.length;i++) {
				// Type 1 marks a system item, as set by the addSystemVarItem* methods; every other
				// type goes to the application list.
				if (varParts[i].getVarPartType()==1) {
					sysVarItems.add(varParts[i]);
				} else {
					appVarItems.add(varParts[i]);
				}
			}
			// Totals come from the source's counters, not from the copied items. When the source
			// has no items, they stay unchanged.
			sysVarItemsLength = pass.getSysVarItemsLength();
			appVarItemsLength = pass.getAppVarItemsLength();
		}
	}
	
	/**
	 * Numeric fields are always overwritten. A null array leaves its field as it was, and a
	 * non-null one is copied and cut to its Constants width. t_version is not read.
	 */
	public void setByFields(int t_version, int t_flag, byte[] t_system, int t_service, byte[] t_user, byte[] t_action, 
			int t_actionType, byte[] t_parentsystem, byte[] t_transactionid, byte[] t_client, int systemType, 
			byte[] rootContextId, byte[] connectionId, int connectionCounter) {

		// Reused for each field, so it holds only the width just computed for the array being
		// copied.
		int len =0;

		this.traceFlag = t_flag;

		if (t_system!=null) {
			len = t_system.length;
			if (len > Constants.systemIdLen) {
				len = Constants.systemIdLen;
			}
			this.systemIdByte = new byte[len];
			System.arraycopy(t_system, 0, this.systemIdByte, 0, len);
		}

		this.serviceType = t_service;

		if (t_user!=null) {
			len = t_user.length;
			if (len > Constants.userIdLen) {
				len = Constants.userIdLen;
			}
			this.userIdByte = new byte[len];
			System.arraycopy(t_user, 0, this.userIdByte, 0, len);
		}

		if (t_action!=null) {
			len = t_action.length;
			if (len > Constants.actionLen) {
				len = Constants.actionLen;
			}
			this.actionByte = new byte[len];
			System.arraycopy(t_action, 0, this.actionByte, 0, len);
		}
		this.actionType = t_actionType;

		if (t_parentsystem!=null) {
			len = t_parentsystem.length;
			if (len > Constants.prevSystemIdLen) {
				len = Constants.prevSystemIdLen;
			}
			this.prevSystemIdByte = new byte[len];
			System.arraycopy(t_parentsystem, 0, this.prevSystemIdByte, 0, len);
		}

		if (t_transactionid!=null) {
			len = t_transactionid.length;
			if (len > Constants.transIdLen) {
				len = Constants.transIdLen;
			}
			this.transIdByte = new byte[len];
			System.arraycopy(t_transactionid, 0, this.transIdByte, 0, len);	        	
		}
		if (t_client!=null) {
			len = t_client.length;
			if (len > Constants.clientNumberLen) {
				len = Constants.clientNumberLen;
			}
			this.clientByte = new byte[len];
			System.arraycopy(t_client, 0, this.clientByte, 0, len);	        	
		}

		this.systemType = systemType;
		if (rootContextId!=null) {
			len = rootContextId.length;
			if (len > Constants.rootContextLen) {
				len = Constants.rootContextLen;
			}
			this.rootContextIdByte = new byte[len];
			System.arraycopy(rootContextId, 0, this.rootContextIdByte, 0, len);
		}

		if (connectionId!=null) {
			len = connectionId.length;
			if (len > Constants.connectionIdLen) {
				len = Constants.connectionIdLen;
			}
			this.connectionIdByte = new byte[len];
			System.arraycopy(connectionId, 0, this.connectionIdByte, 0, len);
		}

		this.connectionCounter = connectionCounter;
	}


	/**
	 * Writes a record into p starting at offset and returns its length. The first six bytes hold a
	 * leading constant and the length field filled in at the end. After them come two fixed bytes,
	 * a two-byte length and the encoded passport. For a 200-byte encoding the result is 6 + 2 + 2
	 * + 200 = 210.
	 */
	public int getPassportArrayData(byte[] p, int offset) {
		int pos =offset;
		try {
			DSRConvert.int2FourByte(567898765, p, pos);
			pos+=6;

			byte[] passArr = EncodeDecode.encodeBytePassport(this);
			// When encoding yields null, only the six-byte head is written and 6 is returned.
			if (passArr!=null) {
				p[pos]=36;
				pos++;
				p[pos]=3;
				pos++;
				DSRConvert.int2TwoByte(passArr.length, p, pos);
				pos+=Constants.lenLen;
				System.arraycopy(passArr, 0, p, pos, passArr.length);
				pos+=passArr.length;
			}
			// The total, counted from offset, goes into the two bytes right after the four-byte
			// leading value.
			DSRConvert.int2TwoByte((pos-offset), p, offset+Constants.eyeCatcher1Len); //length
			return (pos-offset);
		} catch (Exception e) {
		}
		return 0;
	}


	@Override
	public DSRPassportApplVarPart[] getVarItems() {
		// A new array on each call, but it holds the same item objects as the lists. With no items
		// it is empty, never null, which setPassport relies on.
		DSRPassportApplVarPart[] temp = new DSRPassportApplVarPart[this.sysVarItems.size()+this.appVarItems.size()];
		int pos =0;
		for (int i=0; i<this.sysVarItems.size();i++) {
			temp[pos]=this.sysVarItems.get(i);
			pos++;
		}
		for (int i=0; i<this.appVarItems.size();i++) {
			temp[pos]=this.appVarItems.get(i);
			pos++;
		}
		return temp;
	}



	@Override
	public void addVarItemBytes(int appId, int key, byte[] value) {
		// Appended without checking for duplicates. getItem returns the first item that matches.
		DSRPassportApplVarPart applVar = new DSRPassportApplVarPart(appId, key, value);
		appVarItems.add(applVar);
		appVarItemsLength+=applVar.getLength();
	}

	@Override
	public void addVarItemInteger(int appId, int key, int value) {
		DSRPassportApplVarPart applVar = new DSRPassportApplVarPart(appId, key, value);
		appVarItems.add(applVar);
		appVarItemsLength+=applVar.getLength();
	}

	@Override
	public void addVarItemString(int appId, int key, String value) {
		DSRPassportApplVarPart applVar = new DSRPassportApplVarPart(appId, key, value);
		appVarItems.add(applVar);
		appVarItemsLength+=applVar.getLength();
	}
	
	@Override
	public void addVarItemGUID(int appId, int key, byte[] value) {
		DSRPassportApplVarPart applVar;
		// A GUID longer than 16 bytes keeps its first 16. Shorter values are stored as given, and
		// a null value throws on .length.
		if (value.length>16) {
			byte[] tempByte = new byte[16];
			System.arraycopy(value, 0, tempByte, 0, 16);
			applVar = new DSRPassportApplVarPart(appId, key, tempByte);
		} else {
			applVar = new DSRPassportApplVarPart(appId, key, value);
		}
		applVar.setType(3);
		appVarItems.add(applVar);
		appVarItemsLength+=applVar.getLength();
	}


	@Override
	public void addSystemVarItemBytes(int appId, int key, byte[] value) {
		DSRPassportApplVarPart sysVar = new DSRPassportApplVarPart(appId, key, value);
		// Type 1 sends the item to sysVarItems, both here and when setPassport splits another
		// passport's items.
		sysVar.setVarPartType(1);
		sysVarItems.add(sysVar);
		sysVarItemsLength+=sysVar.getLength();
	}

	@Override
	public void addSystemVarItemInteger(int appId, int key, int value) {
		DSRPassportApplVarPart sysVar = new DSRPassportApplVarPart(appId, key, value);
		sysVar.setVarPartType(1);
		sysVarItems.add(sysVar);
		sysVarItemsLength+=sysVar.getLength();
	}
	
	@Override
	public void addSystemVarItemString(int appId, int key, String value) {
		DSRPassportApplVarPart sysVar = new DSRPassportApplVarPart(appId, key, value);
		sysVar.setVarPartType(1);
		sysVarItems.add(sysVar);
		sysVarItemsLength+=sysVar.getLength();
	}
	
	@Override
	public void addSystemVarItemGUID(int appId, int key, byte[] value) {
		DSRPassportApplVarPart sysVar;
		// Same 16-byte cut as addVarItemGUID before the item is marked as a system item.
		if (value.length>16) {
			byte[] tempByte = new byte[16];
			System.arraycopy(value, 0, tempByte, 0, 16);
			sysVar = new DSRPassportApplVarPart(appId, key, tempByte);
		} else {
			sysVar = new DSRPassportApplVarPart(appId, key, value);
		}
		sysVar.setType(3);
		sysVar.setVarPartType(1);
		sysVarItems.add(sysVar);
		sysVarItemsLength+=sysVar.getLength();
	}

	@Override
	public DSRPassportApplVarPart getItem(int applId, int key) {
		DSRPassportApplVarPart part;
		// System items are searched first. If both lists hold the same applId and key, the system
		// item wins, and within a list the earliest added wins. Returns null when nothing matches.
		for (int i=0; i<sysVarItems.size();i++) {
			part = sysVarItems.get(i);
			if (part.getApplId()==applId && part.getKey()==key){
				return part;
			}
		}
		for (int i=0; i<appVarItems.size();i++) {
			part = appVarItems.get(i);
			if (part.getApplId()==applId && part.getKey()==key){
				return part;
			}
		}
		return null;
	}
	
	/**
	 * Each non-empty list adds its item total plus the 12-byte header. For example, system items
	 * totalling 20 with no application items give 32.
	 */
	public int getVarItemsLength() {
		int res=0;
		if (sysVarItems.size()>0) {			
			res+=sysVarItemsLength+Constants.VARIABLE_PART_HEADER_LENGHT;
		}
		if (appVarItems.size()>0) {			
			res+=appVarItemsLength+Constants.VARIABLE_PART_HEADER_LENGHT;
		}
		return res;
	}
	
	/**
	 * Counts the non-empty lists, so the result is 0, 1 or 2.
	 */
	public int getVarItemsCount() {
		int res=0;
		if (sysVarItems.size()>0) {			
			res++;
		}
		if (appVarItems.size()>0) {			
			res++;
		}
		return res;
	}
	
	/**
	 * Returns the live list, not a copy, so items added through it do not update
	 * sysVarItemsLength.
	 */
	public List<DSRPassportApplVarPart> getSystemVariablePartItems() {
		return sysVarItems;
	}

	/**
	 * Returns the live list, so items added through it do not update appVarItemsLength.
	 */
	public List<DSRPassportApplVarPart> getApplicationVariablePartItems() {
		return appVarItems;
	}
	
	public int getAppVarItemsLength() {
		return appVarItemsLength;
	}

	public int getSysVarItemsLength() {
		return sysVarItemsLength;
	}

}
