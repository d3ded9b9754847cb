/*
 * Holds one decoded barcode, as built by DecodeManager.decode from the native results. It keeps
 * the raw bytes, a string decoded from them, the reported length, the symbology name, the bounds
 * and a decode time truncated to a long. The identifier fields are unpacked from a seven-element
 * array and stay 0 or '\0' when the array has any other length. The getters return the stored
 * values.
 */
package com.honeywell.barcode;

public class HSMDecodeResult {
	private byte[] barcodeDataBytes = null;
	private String barcodeData = "";
	private String symbology = "";
	private Integer barcodeDataLength = 0;
	private Long decodeTime = Long.valueOf(0L);
	private BarcodeBounds barcodeBounds = null;
	private long symbologyId = 0L;
	private long symbologyIdEx = 0L;
	private int modifierId = 0;
	private int modifierExId = 0;
	private char codeId = '\0';
	private char aimCodeLetter = '\0';
	private char aimModifier = '\0';

	public HSMDecodeResult(byte[] data_bytes, int data_length,
			String symbology, double decodeTime, BarcodeBounds barcodeBounds,
			long[] symids) {
		this.barcodeDataBytes = data_bytes;
		// Must follow the assignment of barcodeDataBytes. ISO-8859-1 maps each byte to one char,
		// so the whole array is used, not data_length. With null bytes the exception is swallowed
		// and the string is "".
		this.barcodeData = toDataString();
		this.barcodeDataLength = data_length;
		this.symbology = symbology;
		// The cast drops the fraction toward zero, e.g. 12.9 becomes 12.
		this.decodeTime = (long) decodeTime;
		this.barcodeBounds = barcodeBounds;
		// A null symids array throws here, and no catch in this constructor handles it.
		if (symids.length == 7) {
			symbologyId = symids[0];
			symbologyIdEx = symids[1];
			modifierId = (int) symids[2];
			modifierExId = (int) symids[3];
			// Casting long to char keeps only the low 16 bits of each value.
			codeId = (char) symids[4];
			aimCodeLetter = (char) symids[5];
			aimModifier = (char) symids[6];
		}
	}

	private String toDataString() {
		try {
			return new String(this.barcodeDataBytes, "ISO-8859-1");
		} catch (Exception e) {
		}
		return "";
	}

	public char getAIMCodeLetter() {
		return aimCodeLetter;
	}

	public char getAIMModifier() {
		return aimModifier;
	}

	public BarcodeBounds getBarcodeBounds() {
		return barcodeBounds;
	}

	public String getBarcodeData() {
		return barcodeData;
	}

	public byte[] getBarcodeDataBytes() {
		return barcodeDataBytes;
	}

	public Integer getBarcodeDataLength() {
		return barcodeDataLength;
	}

	public char getCodeId() {
		return codeId;
	}

	public Long getDecodeTime() {
		return decodeTime;
	}

	public Integer getModifierExId() {
		return modifierExId;
	}

	public Integer getModifierId() {
		return modifierId;
	}

	public String getSymbology() {
		return symbology;
	}

	public Long getSymbologyId() {
		return symbologyId;
	}

	public Long getSymbologyIdEx() {
		return symbologyIdEx;
	}
}
