/*
 * Holds one passport's fields as length-capped byte arrays, each with a string form that is
 * decoded on first use, plus a list of application variable items. Values arrive through the
 * constructors, setByFields, setPassport or the *Internal setters, and each byte field is
 * truncated to its Constants maximum. getData and getPassportArrayData write tag-length records
 * into a caller's buffer, while getNetPassport hands the object to EncodeDecode. Variable items
 * are kept in varItems with a running byte total and count, and getBytesVarItems and setVarItems
 * turn them into one concatenated byte block and parse it back.
 */
package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.statistics.DSRConvert;
import com.sap.smd.jdsr.statistics.DsrIPassport;
import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implementation for the DSR Passport
 */
public class DSRPassport implements DsrIPassport, Serializable {
	private static final long serialVersionUID = -647412149440979208L;
	
	public DSRPassport() { }

	/**
	 * Turns each non-null string into bytes with the platform default charset, then applies the
	 * same truncation as the byte constructor; a null string leaves that field null, so getData
	 * omits it.
	 */
	public DSRPassport(int version, int traceFlag, String systemId,
			int service, String user, String action, int actionType,
			String prevSystemId, String transId, String clientNumber,
			int systemType, byte[] rootContextId, byte[] connectionId,
			int connectionCounter) {
		byte[] systemIdTmp = null;
		byte[] userTmp = null;
		byte[] actionTmp = null;
		byte[] prevSystemIdTmp = null;
		byte[] transIdTmp = null;
		byte[] clientNumberTmp = null;
		
		if (systemId != null) {
			systemIdTmp = systemId.getBytes();
		}
		if (user != null) {
			userTmp = user.getBytes();
		}
		if (action != null) {
			actionTmp = action.getBytes();
		}
		if (prevSystemId != null) {
			prevSystemIdTmp = prevSystemId.getBytes();
		}
		if (transId != null) {
			transIdTmp = transId.getBytes();
		}
		if (clientNumber != null) {
			clientNumberTmp = clientNumber.getBytes();
		}
		setByFields(version, traceFlag, systemIdTmp, service, userTmp,
				actionTmp, actionType, prevSystemIdTmp, transIdTmp,
				clientNumberTmp, systemType, rootContextId, connectionId,
				connectionCounter);
	}

	/**
	 * Each array is copied into a new one by setByFields, so later changes to the caller's arrays
	 * do not reach the passport.
	 */
	public DSRPassport(int version, int traceFlag, byte[] systemId,
			int service, byte[] user, byte[] action, int actionType,
			byte[] prevSystemId, byte[] transId, byte[] clientNumber,
			int systemType, byte[] rootContextId, byte[] connectionId,
			int connectionCounter) {
		setByFields(version, traceFlag, systemId, service, user, action,
				actionType, prevSystemId, transId, clientNumber, systemType,
				rootContextId, connectionId, connectionCounter);
	}

	/**
	 * Size of the header written by getData and getPassportArrayData: a four-byte fixed value
	 * followed by a two-byte total length; those methods skip it with a literal 6.
	 */
	private final static int headerLen = 6;
	private int traceFlag = 0;
	private int serviceType = 0;
	private int actionType = 0;
	/**
	 * String forms of the byte fields below, filled lazily; a getter decodes the bytes once and
	 * then returns this cached value.
	 */
	private String systemId = null;
	private String prevSystemId = null;
	private String action = null;
	private String userId = null;
	private String transId = null;
	private String client = null;
	private String connectionId = null;
	private String rootContextId = null;
	
	protected int connectionCounter = 0;	

	private byte[] systemIdByte = null;
	private byte[] prevSystemIdByte = null;
	private byte[] actionByte = null;
	private byte[] userIdByte = null;
	private byte[] transIdByte = null;
	private byte[] clientByte = null;
	
	protected byte[] connectionIdByte = null;
	/**
	 * Defaults to 2, so getData writes a system-type record even when no value was set, since it
	 * omits only int fields equal to zero.
	 */
	private int systemType = 2;
	private byte[] rootContextIdByte = null;
	private int version = 0;
	/**
	 * Items in insertion order; varItemsLength is the sum of their getLength values and sizes the
	 * array built by getBytesVarItems, and varItemsCount tracks the list size.
	 */
	private ArrayList varItems = new ArrayList();
	private int varItemsLength = 0;
	private int varItemsCount = 0;

	@Override
	public void clear() {
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean setByNetPassport(byte[] netPassport) {
		return false;
	}

	@Override
	public byte[] getNetPassport() {
		return EncodeDecode.encodeBytePassport(this);
	}
	
	/**
	 * Passes the caller's connection id and counter to the encoder along with this passport,
	 * instead of relying on the stored ones.
	 */
	public byte[] getNetPassport(byte[] connId, int connectionCounter) {
		return EncodeDecode.encodeBytePassport(this, connId, connectionCounter);
	}

	@Override
	public void setByPassport(DsrIPassport passport) {
	}

	@Override
	public boolean setTransId(String transid) {
		return true;
	}

	@Override
	public String getTransId() {
		if ((transId == null) && (transIdByte != null)) {
			// Decodes every stored byte; the setters cap them at transIdLen (32).
			transId = new String(transIdByte, 0, transIdByte.length);
		}
		return transId;
	}

	@Override
	public void setTraceFlag(int traceflag) {
		traceFlag = traceflag;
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
		return traceFlag;
	}

	@Override
	public void setService(int srv) {
	}

	@Override
	public int getService() {
		return serviceType;
	}

	@Override
	public void setActionType(int actiontype) {
	}

	@Override
	public int getActionType() {
		return actionType;
	}

	@Override
	public boolean setCompName(String compname) {
		return false;
	}

	/**
	 * Returns the cached string first; otherwise decodes systemIdByte with the platform default
	 * charset and caches the result, or returns null when neither is set.
	 */
	@Override
	public String getCompName() {
		String systemId;

		if (this.systemId != null) {
			return this.systemId;
		}
		if ((this.systemId == null) && (systemIdByte != null)) {
			this.systemId = new String(systemIdByte);
		}
		systemId = this.systemId;
		return systemId;
	}

	@Override
	public boolean setPrevCompName(String prevcompname) {
		return false;
	}

	/**
	 * Same decode-and-cache order as getCompName, applied to the previous system id.
	 */
	@Override
	public String getPrevCompName() {
		String prevSystemId;

		if (this.prevSystemId != null) {
			return this.prevSystemId;
		}
		if ((this.prevSystemId == null) && (prevSystemIdByte != null)) {
			this.prevSystemId = new String(prevSystemIdByte);
		}
		prevSystemId = this.prevSystemId;
		return prevSystemId;
	}

	@Override
	public boolean setAction(String action) {
		return false;
	}

	@Override
	public String getAction() {
		String action;

		if (this.action != null) {
			return this.action;
		}
		if (actionByte != null) {
			this.action = new String(actionByte);
		}
		action = this.action;
		return action;
	}

	@Override
	public boolean setUserId(String userid) {
		return false;
	}

	@Override
	public String getUserId() {
		String userId;

		if (this.userId != null) {
			return this.userId;
		}
		if (userIdByte != null) {
			this.userId = new String(userIdByte);
		}
		userId = this.userId;
		return userId;
	}

	@Override
	public int getConnectionCounter() {
		return connectionCounter;
	}

	public byte[] getClientNumberBytes() {
		return clientByte;
	}

	@Override
	public String getClientNumber() {
		if ((client == null) && (clientByte != null)) {
			client = new String(clientByte);
		}
		return client;
	}

	@Override
	public int getSystemType() {
		return systemType;
	}

	public byte[] getSystemIdBytes() {
		return systemIdByte;
	}

	public byte[] getPrevSystemIdBytes() {
		return prevSystemIdByte;
	}

	public byte[] getUserIdBytes() {
		return userIdByte;
	}

	public byte[] getTransIdBytes() {
		return transIdByte;
	}

	public byte[] getActionBytes() {
		return actionByte;
	}

	@Override
	public byte[] getRootContextIdBytes() {
		return rootContextIdByte;
	}

	/**
	 * @return up to 16 bytes of connection id without any padding
	 */
	@Override
	public byte[] getConnectionIdBytes() {
		return connectionIdByte;
	}

	@Override
	public void setConnectionCounter(int connectionCounter) {
	}

	@Override
	public void setConnectionIdBytes(byte[] connectionIdByte) {
	}

	/**
	 * The hex form is built once through ConvertHelper and cached; setConnectionIdBytesInternal
	 * clears the cache so the next call rebuilds it.
	 */
	@Override
	public String getConnectionIdHex() {
		if ((connectionId == null) && (connectionIdByte != null)) {
			connectionId = ConvertHelper.byteArrayToHex(connectionIdByte);
		}
		return connectionId;
	}

	@Override
	public String getRootContextIdHex() {
		if ((rootContextId == null) && (rootContextIdByte != null)) {
			rootContextId = ConvertHelper.byteArrayToHex(rootContextIdByte);
		}
		
		return rootContextId;
	}

	public void setVesrionInternal(int version) {
		this.version = version;
	}

	public void setTraceFlagInternal(int traceFlag) {
		this.traceFlag = traceFlag;
	}

	/**
	 * Only the cached string changes: getCompName returns this value, while getSystemIdBytes and
	 * getData still use systemIdByte.
	 */
	public void setSystemIdInternal(String systemId) {
		this.systemId = systemId;
	}

	public void setServiceTypeInternal(int serviceType) {
		this.serviceType = serviceType;
	}

	public void setUserIdInternal(String userId) {
		this.userId = userId;
	}

	public void setActionInternal(String action) {
		this.action = action;
	}

	public void setActionTypeInternal(int actionType) {
		this.actionType = actionType;
	}

	public void setPrevSystemIdInternal(String prevSystemId) {
		this.prevSystemId = prevSystemId;
	}

	/**
	 * Keeps the full string as the cached transId but copies at most 32 bytes, so a 40-character
	 * ASCII id comes back whole from getTransId while getTransIdBytes and getData carry only its
	 * first 32 bytes. A null argument changes nothing.
	 */
	public void setTransIdInternal(String transId) {
		if (transId != null) {
			int len = transId.length();
			if (len > Constants.transIdLen) {
				len = Constants.transIdLen;
			}
			this.transId = transId;
			transIdByte = new byte[len];
			System.arraycopy(transId.getBytes(), 0, transIdByte, 0, len);
		}
	}

	/**
	 * Copies at most 32 bytes and clears the cached string so getTransId decodes the new bytes; a
	 * null array throws NullPointerException.
	 */
	public void setTransIdBytesInternal(byte[] transIdBytes) {
		int len = transIdBytes.length;
		if (len > Constants.transIdLen) {
			len = Constants.transIdLen;
		}
		transIdByte = new byte[len];
		System.arraycopy(transIdBytes, 0, transIdByte, 0, len);
		transId = null;
	}

	/**
	 * Same copy, cap and cache reset as the transaction id, limited to 3 bytes.
	 */
	public void setClientBytesInternal(byte[] clientBytes) {
		int len = clientBytes.length;
		if (len > Constants.clientNumberLen) {
			len = Constants.clientNumberLen;
		}
		clientByte = new byte[len];
		System.arraycopy(clientBytes, 0, clientByte, 0, len);
		client = null;
	}

	public void setSystemTypeInternal(int systemType) {
		this.systemType = systemType;
	}

	public void setRootContextIdBytesInternal(byte[] rootContextIdBytes) {
		int len = rootContextIdBytes.length;
		if (len > Constants.rootContextLen) {
			len = Constants.rootContextLen;
		}
		rootContextIdByte = new byte[len];
		System.arraycopy(rootContextIdBytes, 0, rootContextIdByte, 0, len);
		rootContextId = null;
	}

	public void setConnectionIdBytesInternal(byte[] connectionIdBytes) {
		int len = connectionIdBytes.length;
		if (len > Constants.connectionIdLen) {
			len = Constants.connectionIdLen;
		}
		connectionIdByte = new byte[len];
		System.arraycopy(connectionIdBytes, 0, connectionIdByte, 0, len);
		connectionId = null;
	}

	public void setConnectionCounterInternal(int connectionCounter) {
		this.connectionCounter = connectionCounter;
	}

	/**
	 * Copies another passport's fields and forces the version to currentPassportVersion (3). The
	 * connection id argument is null, so this passport keeps its own connection id bytes, while
	 * the counter is reset to 0. Var items are copied by serializing them with getBytesVarItems
	 * and parsing the block back, which appends them after any items already held.
	 */
	public void setPassport(DSRPassport pass) {
		setByFields(Constants.currentPassportVersion, pass.getTraceFlag(),
				pass.getSystemIdBytes(), pass.getService(),
				pass.getUserIdBytes(), pass.getActionBytes(),
				pass.getActionType(), pass.getPrevSystemIdBytes(),
				pass.getTransIdBytes(), pass.getClientNumberBytes(),
				pass.getSystemType(), pass.getRootContextIdBytes(), null, 0);
		if (pass.getVarItemsCount() != 0) {
			byte[] bytesArr = pass.getBytesVarItems();
			setVarItems(pass.getVarItemsCount(), bytesArr);
		}
	}

	/**
	 * Every int argument overwrites its field. Each non-null array is copied into a new array
	 * truncated to its Constants maximum, so a 50-byte action keeps 40 bytes, and a null array
	 * leaves the current value in place. Cached string forms are not cleared here, so a getter
	 * that already decoded a value keeps returning it.
	 */
	public void setByFields(int version, int traceFlag, byte[] systemId,
			int service, byte[] user, byte[] action, int actionType,
			byte[] prevSystemId, byte[] transId, byte[] clientNumber,
			int systemType, byte[] rootContextId, byte[] connectionId,
			int connectionCounter) {
		int len;

		this.version = version;
		this.traceFlag = traceFlag;
		if (systemId != null) {
			len = systemId.length;
			if (len > Constants.systemIdLen) {
				len = Constants.systemIdLen;
			}
			systemIdByte = new byte[len];
			System.arraycopy(systemId, 0, systemIdByte, 0, len);
		}
		serviceType = service;
		if (user != null) {
			len = user.length;
			if (len > Constants.userIdLen) {
				len = Constants.userIdLen;
			}
			userIdByte = new byte[len];
			System.arraycopy(user, 0, userIdByte, 0, len);
		}
		if (action != null) {
			len = action.length;
			if (len > Constants.actionLen) {
				len = Constants.actionLen;
			}
			actionByte = new byte[len];
			System.arraycopy(action, 0, actionByte, 0, len);
		}
		this.actionType = actionType;
		if (prevSystemId != null) {
			len = prevSystemId.length;
			if (len > Constants.prevSystemIdLen) {
				len = Constants.prevSystemIdLen;
			}
			prevSystemIdByte = new byte[len];
			System.arraycopy(prevSystemId, 0, prevSystemIdByte, 0, len);
		}
		if (transId != null) {
			len = transId.length;
			if (len > Constants.transIdLen) {
				len = Constants.transIdLen;
			}
			transIdByte = new byte[len];
			System.arraycopy(transId, 0, transIdByte, 0, len);
		}
		if (clientNumber != null) {
			len = clientNumber.length;
			if (len > Constants.clientNumberLen) {
				len = Constants.clientNumberLen;
			}
			clientByte = new byte[len];
			System.arraycopy(clientNumber, 0, clientByte, 0, len);
		}
		this.systemType = systemType;
		if (rootContextId != null) {
			len = rootContextId.length;
			if (len > Constants.rootContextLen) {
				len = Constants.rootContextLen;
			}
			rootContextIdByte = new byte[len];
			System.arraycopy(rootContextId, 0, rootContextIdByte, 0, len);
		}
		if (connectionId != null) {
			len = connectionId.length;
			if (len > Constants.connectionIdLen) {
				len = Constants.connectionIdLen;
			}
			connectionIdByte = new byte[len];
			System.arraycopy(connectionId, 0, connectionIdByte, 0, len);
		}
		this.connectionCounter = connectionCounter;
	}

	/**
	 * Writes a six-byte header at offset, then one record per set field. A nonzero int becomes a
	 * tag, a type byte 0 and four value bytes (6 bytes); a non-null array becomes a tag, a type
	 * byte 2, a two-byte length and the bytes. For example, only systemType 2 and a 4-byte
	 * systemIdByte give 6 + 6 + 8 = 20 bytes.
	 */
	public int getData(byte[] buf, int offset) {
		int result = 0;
		int pos = offset;

		try {
			DSRConvert.int2FourByte(234565432, buf, pos);
			pos += 6;
			// An int field equal to 0 is omitted, so a reader cannot tell 0 from unset.
			if (traceFlag != 0) {
				buf[pos] = 26;
				pos++;
				buf[pos] = 0;
				pos++;
				DSRConvert.int2FourByte(traceFlag, buf, pos);
				pos += 4;
			}
			if (serviceType != 0) {
				buf[pos] = 11;
				pos++;
				buf[pos] = 0;
				pos++;
				DSRConvert.int2FourByte(serviceType, buf, pos);
				pos += 4;
			}
			if (actionType != 0) {
				buf[pos] = 1;
				pos++;
				buf[pos] = 0;
				pos++;
				DSRConvert.int2FourByte(actionType, buf, pos);
				pos += 4;
			}
			if (connectionCounter != 0) {
				buf[pos] = 34;
				pos++;
				buf[pos] = 0;
				pos++;
				DSRConvert.int2FourByte(connectionCounter, buf, pos);
				pos += 4;
			}
			if (systemType != 0) {
				buf[pos] = 38;
				pos++;
				buf[pos] = 0;
				pos++;
				DSRConvert.int2FourByte(systemType, buf, pos);
				pos += 4;
			}
			// Each array record carries its own two-byte length, bounded by the Constants maxima,
			// so a reader can skip it without knowing the field.
			if (systemIdByte != null) {
				buf[pos] = 17;
				pos++;
				buf[pos] = 2;
				pos++;
				DSRConvert.int2TwoByte(systemIdByte.length, buf, pos);
				pos += 2;
				System.arraycopy(systemIdByte, 0, buf, pos, systemIdByte.length);
				pos += systemIdByte.length;
			}
			if (prevSystemIdByte != null) {
				buf[pos] = 27;
				pos++;
				buf[pos] = 2;
				pos++;
				DSRConvert.int2TwoByte(prevSystemIdByte.length, buf, pos);
				pos += 2;
				System.arraycopy(prevSystemIdByte, 0, buf, pos, prevSystemIdByte.length);
				pos += prevSystemIdByte.length;
			}
			if (actionByte != null) {
				buf[pos] = 0;
				pos++;
				buf[pos] = 2;
				pos++;
				DSRConvert.int2TwoByte(actionByte.length, buf, pos);
				pos += 2;
				System.arraycopy(actionByte, 0, buf, pos, actionByte.length);
				pos += actionByte.length;
			}
			if (userIdByte != null) {
				buf[pos] = 14;
				pos++;
				buf[pos] = 2;
				pos++;
				DSRConvert.int2TwoByte(userIdByte.length, buf, pos);
				pos += 2;
				System.arraycopy(userIdByte, 0, buf, pos, userIdByte.length);
				pos += userIdByte.length;
			}
			if (transIdByte != null) {
				buf[pos] = 13;
				pos++;
				buf[pos] = 2;
				pos++;
				DSRConvert.int2TwoByte(transIdByte.length, buf, pos);
				pos += 2;
				System.arraycopy(transIdByte, 0, buf, pos, transIdByte.length);
				pos += transIdByte.length;
			}
			if (clientByte != null) {
				buf[pos] = 33;
				pos++;
				buf[pos] = 2;
				pos++;
				DSRConvert.int2TwoByte(clientByte.length, buf, pos);
				pos += 2;
				System.arraycopy(clientByte, 0, buf, pos, clientByte.length);
				pos += clientByte.length;
			}
			if (connectionIdByte != null) {
				buf[pos] = 35;
				pos++;
				buf[pos] = 2;
				pos++;
				DSRConvert.int2TwoByte(connectionIdByte.length, buf, pos);
				pos += 2;
				System.arraycopy(connectionIdByte, 0, buf, pos,
						connectionIdByte.length);
				pos += connectionIdByte.length;
			}
			if (rootContextIdByte != null) {
				buf[pos] = 39;
				pos++;
				buf[pos] = 2;
				pos++;
				DSRConvert.int2TwoByte(rootContextIdByte.length, buf, pos);
				pos += 2;
				System.arraycopy(rootContextIdByte, 0, buf, pos,
						rootContextIdByte.length);
				pos += rootContextIdByte.length;
			}
			// Back-patches the total length, header included, into header bytes 4 and 5 once all
			// records are written, because it is unknown before then.
			DSRConvert.int2TwoByte(pos - offset, buf, offset + 4);
			result = pos - offset;
		} catch (Exception e) {
		}
		// Stays 0 if any write threw, for example when buf is too small; bytes written before the
		// failure remain in buf.
		return result;
	}

	/**
	 * Wraps the EncodeDecode output for this passport in the same six-byte header, followed by one
	 * record with tag 36, type byte 3, a two-byte length and the encoded bytes. That makes 10 + n
	 * bytes in total, or 6 if the encoder returns null.
	 */
	public int getPassportArrayData(byte[] buf, int offset) {
		int result = 0;
		int pos = offset;
		
		try {
			DSRConvert.int2FourByte(567898765, buf, pos);
			pos += 6;
			byte[] passBytes = EncodeDecode.encodeBytePassport(this);
			if (passBytes != null) {
				buf[pos] = 36;
				pos++;
				buf[pos] = 3;
				pos++;
				DSRConvert.int2TwoByte(passBytes.length, buf, pos);
				pos += 2;
				System.arraycopy(passBytes, 0, buf, pos, passBytes.length);
				pos += passBytes.length;
			}
			DSRConvert.int2TwoByte(pos - offset, buf, offset + 4);
			result = pos - offset;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns a new array holding the items in insertion order; the item objects themselves are
	 * shared with this passport.
	 */
	public DSRPassportApplVarPart[] getVarItems() {
		DSRPassportApplVarPart[] temp = new DSRPassportApplVarPart[varItems.size()];
		return (DSRPassportApplVarPart[]) varItems.toArray(temp);
	}

	@Override
	public void addVarItemBytes(int applId, int applKey, byte[] bValue) {
		DSRPassportApplVarPart applVar = new DSRPassportApplVarPart(applId,
				applKey, bValue);
		varItems.add(applVar);
		varItemsLength += applVar.getLength();
		varItemsCount++;
	}

	@Override
	public void addVarItemInteger(int applId, int applKey, int iValue) {
		DSRPassportApplVarPart applVar = new DSRPassportApplVarPart(applId,
				applKey, iValue);
		varItems.add(applVar);
		varItemsLength += applVar.getLength();
		varItemsCount++;
	}

	@Override
	public void addVarItemString(int applId, int applKey, String sValue) {
		DSRPassportApplVarPart applVar = new DSRPassportApplVarPart(applId,
				applKey, sValue);
		varItems.add(applVar);
		varItemsLength += applVar.getLength();
		varItemsCount++;
	}

	@Override
	public void addVarItemGUID(int applId, int applKey, byte[] bValue) {
		DSRPassportApplVarPart applVar = null;
		// GUID values longer than 16 bytes keep only their first 16; shorter ones are stored as
		// given.
		if (bValue.length > Constants.connectionIdLen) {
			byte tempByte[] = new byte[Constants.connectionIdLen];
			System.arraycopy(bValue, 0, tempByte, 0, Constants.connectionIdLen);
			applVar = new DSRPassportApplVarPart(applId, applKey, tempByte);
		} else {
			applVar = new DSRPassportApplVarPart(applId, applKey, bValue);
		}

		// type 3 marks a GUID item
		applVar.setType(3);
		varItems.add(applVar);
		varItemsLength += applVar.getLength();
		varItemsCount++;
	}

	/**
	 * A linear search that returns the first item added with this id and key, so a later duplicate
	 * is never found; null means no match.
	 */
	public DSRPassportApplVarPart getItem(int applId, int applKey) {
		DSRPassportApplVarPart part;
		for (int i = 0; i < varItems.size(); i++) {
			part = (DSRPassportApplVarPart) varItems.get(i);
			if ((part.getApplId() == applId) && (part.getKey() == applKey))
				return part;
		}
		part = null;
		return part;
	}

	/**
	 * Parses the given number of items from the start of bytes, each call returning where the next
	 * item begins. Parsed items are appended through the addVarItem methods, which also update the
	 * length and count.
	 */
	public void setVarItems(int number, byte[] bytes) {
		int position = 0;
		for (int i = 0; i < number; i++) {
			position = setVarItem(bytes, position);
		}
	}

	/**
	 * Each item starts with a seven-byte header: a two-byte id, a two-byte key, a one-byte type
	 * and a two-byte total length that includes that header.
	 */
	private int setVarItem(byte[] bytes, int position) {
		int applId = ConvertHelper.twoByte2Int(bytes, position);
		position += 2;

		int applKey = ConvertHelper.twoByte2Int(bytes, position);
		position += 2;

		int type = ConvertHelper.oneByte2Int(bytes, position);
		position++;
		int lengthVar = ConvertHelper.twoByte2Int(bytes, position);
		position += 2;
		// types: 1 bytes, 2 integer, 3 GUID, 4 string
		if (type == 2) {
			// An integer item always advances four bytes, whatever lengthVar says.
			int iValue = ConvertHelper.fourByte2Int(bytes, position);
			addVarItemInteger(applId, applKey, iValue);
			position += 4;
		} else {
			// The payload size is the total length minus the seven header bytes, so a string item
			// with length 12 holds 5 bytes and the next item starts 12 bytes after this one. An
			// unknown type adds nothing but is still skipped by this size.
			int numberBytes = lengthVar - 7;
			byte[] bValue = new byte[numberBytes];
			System.arraycopy(bytes, position, bValue, 0, numberBytes);
			if (type == 1)
				addVarItemBytes(applId, applKey, bValue);
			else if (type == 4)
				addVarItemString(applId, applKey, new String(bValue));
			else if (type == 3)
				addVarItemGUID(applId, applKey, bValue);
			position += numberBytes;
		}
		return position;
	}

	public int getVarItemsLength() {
		return varItemsLength;
	}

	public int getVarItemsCount() {
		return varItemsCount;
	}

	public byte[] getBytesVarItems() {
		int size = varItems.size();
		int position = 0;
		// Sized from the running varItemsLength, so each item's getLength must equal the length of
		// its getByteArray for the copies to fill the array exactly.
		byte[] allBytes = new byte[varItemsLength];
		for (int i = 0; i < size; i++) {
			DSRPassportApplVarPart tempVar = (DSRPassportApplVarPart) varItems
					.get(i);
			byte[] tempArr = tempVar.getByteArray();
			System.arraycopy(tempArr, 0, allBytes, position, tempArr.length);
			position += tempArr.length;
		}
		return allBytes;
	}

	/**
	 * Set by the constructors, setByFields, setPassport and setVesrionInternal; 0 after the
	 * no-argument constructor.
	 */
	public int getPassportVersion() {
		return version;
	}
}
