/*
 * Converts a passport between its object form and a fixed-layout byte block used on the network.
 * The encoder writes a 230-byte frame of fixed-width fields in a set order, bracketed by the same
 * four-byte eyecatcher at start and end. It splices the passport's variable items between the
 * connection counter and the closing eyecatcher, and the decoder walks the same offsets in the
 * same order. Decoding accepts version 2 blocks of exactly 185 bytes, which stop after the
 * transaction id, and version 3 or later blocks of at least 230 bytes. Each failed check makes the
 * decoder return null.
 */
package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

/**
 * Encodes and decodes passports to and from their network byte form.
 */
   
public class EncodeDecode {


    
    /**
     * Encodes a DSRPassport instance to a byte array,
     * used before transferring a passport over the network.
     * @param passport   The passport instance to encode.
     * @return   The passport byte array.
     */
	public static byte[] encodeBytePassport(DSRPassport passport) {
		// Passing null and 0 makes the general encoder fall back to the passport's own connection
		// id and counter.
		return EncodeDecode.encodeBytePassport(passport, null, 0);
	}



    /**
     * Encodes a DSRPassport instance to a byte array,
     * used before transferring a passport over the network.
     * @param passport         The passport instance to encode.
     * @param theConnectionId  connection id to use instead of the passport's, if not null
     * @param theConnectionCounter  connection counter to use instead of the passport's, if not 0
     * @return   The passport byte array.
     */
    public static byte[] encodeBytePassport(DSRPassport passport, byte[] theConnectionId, int
            theConnectionCounter) {
    	
        // 230 is the fixed part: 4 eyecatcher, 1 version, 2 length, 2 trace flag, 32 system id, 2
        // service, 32 user id, 40 action, 2 action type, 32 previous system id, 32 trans id, 3
        // client, 2 system type, 16 root context id, 16 connection id, 4 counter, 2 item count, 2
        // item offset and 4 closing eyecatcher. With 20 bytes of variable items the block is 250
        // bytes.
        int passportByteSize = 230;
        //get length of variable items
        passportByteSize += passport.getVarItemsLength(); 
        int arrPos = 0;
        byte[] nPass = new byte[passportByteSize];
        
        // Every byte starts at zero, so a null source field and a shorter id both end up
        // zero-padded to the field width, which is what the decoder's trailing-zero trimming
        // expects.
        for (int i = 0; i < passportByteSize; i++) {
            nPass[i] = 0x00;
        }

        //eyecatcher
        System.arraycopy(Constants.eyeCatcher, 0, nPass, arrPos, 4);
        arrPos += 4;

        //version is 3
        nPass[arrPos] = (byte) 0x03;
        arrPos++;
        
        //length is 230 plus the length of the variable items
        nPass[arrPos] = (byte) ((passportByteSize & 0xFF00) >> 8); // hi byte
        nPass[arrPos + 1] = (byte) (passportByteSize & 0x00FF);       // lo byte
        arrPos+=2;

        //trace flag, lo byte first
        nPass[arrPos + 1] = (byte) ((passport.getTraceFlag() & 0xFF00) >> 8); // hi byte
        nPass[arrPos] = (byte) (passport.getTraceFlag() & 0x00FF);    // lo byte
        arrPos+=2;

        //system id
        byte[] fourFields = passport.getSystemIdBytes();
        if (fourFields != null) {
            // Each copy uses the source length, not the field width, so an id array longer than
            // its slot (32 bytes here) would run into the following fields; the cursor still
            // advances by the full width.
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
        }
        arrPos+=32;

        //service
        nPass[arrPos] = (byte) ((passport.getService() & 0xFF00) >> 8);// hi byte
        nPass[arrPos+1] = (byte) (passport.getService() & 0x00FF);        // lo byte
        arrPos+=2;

        //user id
        fourFields = passport.getUserIdBytes();
        if (fourFields != null) {
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
        }
        arrPos+=32;

        //action
        fourFields = passport.getActionBytes();
        if (fourFields != null) {
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
        }
        arrPos+=40;

        //action type
        nPass[arrPos] = (byte) ((passport.getActionType() & 0xFF00) >> 8);// hi byte
        nPass[arrPos+1] = (byte) (passport.getActionType() & 0x00FF);   // lo byte
        arrPos+=2;

        //previous system id
        fourFields = passport.getPrevSystemIdBytes();
        if (fourFields != null) {
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
        }
        arrPos+=32;

        //trans id
        fourFields = passport.getTransIdBytes();
        if (fourFields != null) {
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
        }
        arrPos+=32;

        //client
        fourFields = passport.getClientNumberBytes();
        if (fourFields != null) {
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
        }
        arrPos+=3;
        
        //system type
        nPass[arrPos] = (byte) ((passport.getSystemType() & 0xFF00) >> 8);// hi byte
        nPass[arrPos+1] = (byte) (passport.getSystemType() & 0x00FF);      // lo byte
        arrPos+=2;
        
        //rootContextId
        fourFields = passport.getRootContextIdBytes();
        if (fourFields != null) {
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
        }
        arrPos+=16;
        
        //connectionId
        if (theConnectionId != null) {
            fourFields = theConnectionId;
        } else {
            fourFields = passport.getConnectionIdBytes();
        }
        if (fourFields != null) {
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
        }
        arrPos+=16;
        
        //connectionCounter
        int connectionCounter = 0;
        // Zero means no override, so a caller cannot force a counter of 0 onto a passport whose
        // counter is nonzero.
        if (theConnectionCounter != 0) {
            connectionCounter = theConnectionCounter;
        } else {
            connectionCounter = passport.getConnectionCounter();
        }
        fourFields = new byte[4];
        ConvertHelper.int2FourByte(connectionCounter, fourFields, 0);
        if (fourFields != null) {
            System.arraycopy(fourFields, 0, nPass, arrPos, 4);
        }
        arrPos+=4;

        int numOfVarItems = passport.getVarItemsCount();
        fourFields = passport.getBytesVarItems();
        // The item count and offset sit at bytes 222 to 225 and the items start at 226. Both a
        // nonzero count and item bytes are needed; otherwise these four bytes stay zero, which the
        // decoder reads as no items.
        if ((numOfVarItems != 0) && (fourFields != null)) {
            //number of variable items
            nPass[arrPos] = (byte) ((numOfVarItems & 0xFF00) >> 8);// hi byte
            nPass[arrPos+1] = (byte) (numOfVarItems & 0x00FF);      // lo byte
            arrPos+=2;

            //offset to variable part in passport, directly behind this field
            int varItemsOffset = arrPos + 2;
            nPass[arrPos] = (byte) ((varItemsOffset & 0xFF00) >> 8);// hi byte
            nPass[arrPos+1] = (byte) (varItemsOffset & 0x00FF);      // lo byte
            arrPos+=2;

            // The item bytes must fill exactly getVarItemsLength bytes. If they are fewer, the
            // closing eyecatcher lands before the end of the buffer, and the decoder, which looks
            // for it in the last four bytes, rejects the block.
            System.arraycopy(fourFields, 0, nPass, arrPos, fourFields.length);
            arrPos+=fourFields.length;
        } else {
            arrPos+=4;
        }
        //eyecatcher
        System.arraycopy(Constants.eyeCatcher, 0, nPass, arrPos, 4);
        return nPass;
    }

    /**
     * Decodes a byte array into a DSRPassport instance, that
     * has been received over the network.
     * @param netPassport   the byte array to decode
     * @return   the new DSRPassport instance, or null if the array is no valid passport.
     */
    public static DSRPassport decodeBytePassport(byte[] netPassport) {

        // Cursor into netPassport; each read below advances it by the field width, so the offsets
        // mirror the encoder's layout.
        int arrPos = 0;
        DSRPassport theDSRPassport;
        int version, lengthPassport, targetSystem, serviceIndex, logLevel;
        byte[] sysId = null;
        byte[] userId = null;
        byte[] action = null;
        int actionType;
        byte[] prevSysId = null;
        byte[] transId = null;
        byte[] clientNumber = null;
        int systemType = 0;
        byte[] rootContextId = null;
        byte[] connectionId = null;
        int connectionCounter = 0;

        byte[] varItems = null;
        int varItemsNumber = 0;

        theDSRPassport = null;
        if (netPassport == null) {
           theDSRPassport = null;
        } else {
            // Fewer than 7 bytes cannot hold the eyecatcher, version and length that are read
            // next.
            if (netPassport.length < 7) {
               theDSRPassport = null;
            } else {
                //compare eyecatcher
                if (arrayCmp(netPassport, arrPos, Constants.eyeCatcher, 0, 4) != 0) {
                    theDSRPassport = null;
                } else {
                   arrPos += 4;

                    //read version
                    version = netPassport[arrPos];
                    // Java bytes are signed, so 256 is added to negatives to get the unsigned
                    // 0..255 value; a version byte of 0xFF reads as 255, not -1.
                    if (version < 0)
                        version += 256;
                   arrPos++;
                    
                    //read length
                    lengthPassport = ConvertHelper.twoByte2Int(netPassport, arrPos);
                   arrPos += 2;

                    // The declared length must equal the actual array length exactly, so truncated
                    // or padded input is rejected.
                    if (netPassport.length != lengthPassport) {
                        theDSRPassport = null;
                    } else {
                        //check length
                        if (version == 2) {
                            if (185 != lengthPassport) {
                                return null;
                            }
                        } else if (version >= 3) {
                            if (lengthPassport < 230) {
                                return null;
                            }
                        } else {
                            return null;
                        }

                        //compare closing eyecatcher
                       int i = lengthPassport - 4;
                        if (arrayCmp(netPassport, i, Constants.eyeCatcher, 0, 4) != 0) {
                            theDSRPassport = null;
                        } else {
                            //trace flag, lo byte first
                            int hiByte = netPassport[arrPos + 1];
                            int loByte = netPassport[arrPos];
                            
                            if (hiByte < 0) 
                            	hiByte += 256;
                            if (loByte < 0) 
                            	loByte += 256;
                            targetSystem = hiByte * 256 + loByte;
                            
                           arrPos += 2;

                            //system id
                            for (i = 31; i >= 0; i--) {
                                if (netPassport[(i + arrPos)] != (byte) 0x00) {
                                    break;
                                }
                            }
                            sysId = new byte[(i + 1)];
                            System.arraycopy(netPassport, arrPos, sysId, 0, i + 1);
                           arrPos += 32;

                            //service
                            serviceIndex = netPassport[arrPos];
                            logLevel = netPassport[arrPos + 1];
                            if (serviceIndex < 0) {
                            	serviceIndex += 256;                            	
                            }
                            if (logLevel < 0) {
                            	logLevel += 256;                            	
                            }
                            // The two service bytes are combined high byte first into logLevel,
                            // which goes to the constructor in the position after sysId;
                            // serviceIndex only holds the high byte.
                            logLevel = serviceIndex * 256 + logLevel;
                           arrPos += 2;

                            //user id
                            for (i = 31; i >= 0; i--) {
                                if (netPassport[(i + arrPos)] != (byte) 0x00) {
                                    break;
                                }
                            }
                            userId = new byte[(i + 1)];
                            System.arraycopy(netPassport, arrPos, userId, 0, i + 1);
                           arrPos += 32;

                            //action
                            for (i = 39; i >= 0; i--) {
                                if (netPassport[(i + arrPos)] != (byte) 0x00) {
                                    break;
                                }
                            }
                            action = new byte[(i + 1)];
                            System.arraycopy(netPassport, arrPos, action, 0, i + 1);
                           arrPos += 40;

                            //action type
                            hiByte = netPassport[arrPos];
                            loByte = netPassport[arrPos + 1];
                            if (hiByte < 0) 
                            	hiByte += 256;
                            if (loByte < 0) 
                            	loByte += 256;
                            actionType = hiByte * 256 + loByte;
                           arrPos += 2;

                            //previous system id
                            for (i = 31; i >= 0; i--) {
                                if (netPassport[i + arrPos] != (byte) 0x00) {
                                    break;
                                }
                            }
                            prevSysId = new byte[(i + 1)];
                            System.arraycopy(netPassport, arrPos, prevSysId, 0, i + 1);
                            arrPos += 32;

                            //trans id
                            if (version >= 2) {
                                transId = new byte[32];
                                System.arraycopy(netPassport, arrPos, transId, 0, 32);
                                arrPos += 32;
                            }

                            //client
                            if (version >= 3) {
                                clientNumber = new byte[3];
                                System.arraycopy(netPassport, arrPos, clientNumber, 0, 3);
                                arrPos += 3;
                                
                                //system type
                                hiByte = netPassport[arrPos];
                                loByte = netPassport[arrPos+1];
                                if (hiByte < 0) 
                                	hiByte += 256;
                                if (loByte < 0) 
                                	loByte += 256;
                                systemType = hiByte * 256 + loByte;
                                arrPos+=2;
                                
                                rootContextId = new byte[16];
                                System.arraycopy(netPassport, arrPos, rootContextId, 0, 16);
                                arrPos += 16;
                                
                                connectionId = new byte[16];
                                System.arraycopy(netPassport, arrPos, connectionId, 0, 16);
                                arrPos += 16;
                                
                                connectionCounter = ConvertHelper
                                        .fourByte2Int(netPassport, arrPos);
                                arrPos += 4;
                                
                                varItems = null;
                                varItemsNumber = ConvertHelper.twoByte2Int(netPassport, arrPos);
                                
                                arrPos += 2;
                                // A zero count means the offset field is not read and no items are
                                // taken.
                                if (varItemsNumber != 0) {
                                    int varItemsPos = ConvertHelper.twoByte2Int(netPassport, arrPos);
                                    arrPos += 2;
                                    // Items are taken only when the stored offset equals the
                                    // current cursor, 226 for this layout. Any other value drops
                                    // them, while the rest of the passport is still returned.
                                    if (varItemsPos == arrPos) {
                                        // Everything between the cursor and the closing eyecatcher
                                        // counts as item data: for a 250-byte block that is 250 -
                                        // 226 - 4 = 20 bytes.
                                        int arrLen = netPassport.length - arrPos - 4;
                                        if (arrLen > 0) {
                                            varItems = new byte[arrLen];
                                            System.arraycopy(netPassport, arrPos, varItems, 0,
                                                    arrLen);
                                            arrPos += arrLen;
                                        }
                                    }
                                }
                            }
                            theDSRPassport = new DSRPassport(version, targetSystem, sysId, logLevel, userId,
                                    action, actionType, prevSysId, transId, clientNumber, systemType,
                                    rootContextId, connectionId, connectionCounter);
                            // Items are attached only when both bytes and a nonzero count were
                            // found, so a block whose offset did not match decodes as a passport
                            // without items.
                            if ((varItems != null) && (varItemsNumber != 0)) {
                                theDSRPassport.setVarItems(varItemsNumber, varItems);
                            }
                        } //end correct closing eyecatcher
                    } //end correct length
                } //end correct opening eyecatcher
            } //end correct bytearray length
        } //end null test
        return theDSRPassport;
    }

	/**
	 * Returns 0 when all compared bytes match, else the difference of the first unequal signed
	 * bytes; callers only test for nonzero. Both ranges must lie inside their arrays.
	 */
	private static int arrayCmp(byte[] a1, int startPositionA, byte[] a2, int startPositionB,
			int numberOfBytesToCompare) {
		int ret = 0;
		for (int i = 0; i < numberOfBytesToCompare; i++) {
			if (a1[(startPositionA + i)] != a2[(startPositionB + i)]) {	        		
				ret = a1[(startPositionA + i)] - a2[(startPositionB + i)];
				break;
			}
		}
		return ret;
	}			
}
