/*
 * Computes a 16-byte MD5 digest in steps. Each update call copies bytes into a 64-byte buffer and
 * runs transform on every full block, folding it into four 32-bit chaining words. digest pads the
 * buffered tail with 0x80 and zeros, adds the message length in bits, runs a last transform,
 * writes the state out little-endian and then resets, so one object can hash one message after
 * another. All 32-bit arithmetic is done in longs and masked back to 32 bits.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

class STMD5MessageDigest extends STMessageDigest {
	/**
	 * Total input length in bits; its low 9 bits also tell how many bytes of the current block are
	 * buffered.
	 */
	private long   Bits_Processed;
	/**
	 * Four chaining words, each kept within 0..2^32-1.
	 */
	private long[] Scratch_Buffer;
	/**
	 * Holds the partial 64-byte block; only the first (Bits_Processed/8) mod 64 bytes are
	 * meaningful.
	 */
	private byte[] Input_Buffer;
	/**
	 * A 0x80 byte followed by 63 zeros; digest feeds a prefix of it through update.
	 */
	private final byte[] Padding;
	
	STMD5MessageDigest(){
		Scratch_Buffer = new long[4];
		Input_Buffer   = new byte[64];
		Padding        = new byte[64];
		
		// reset only sets the counter and state words, so the buffers need no clearing here.
		reset();
		
		//create padding array for message digest
		Padding[0] = (byte)0x80;
		for (int i=1; i<64; i++)
		Padding[i] = 0;
		
	}
	
	void update(byte[] input){
		 update(input, 0, input.length);
	}
	
	void update(byte[] input, int offset, int length){
		int bytes_processed;
		long[] buffin;
				
		// Bytes already buffered, e.g. after 70 bytes Bits_Processed is 560, 560>>3 is 70, and
		// 70&0x3F is 6.
		bytes_processed = (int)((Bits_Processed >> 3) & 0x3F);
		// The count is raised for the whole length before the loop, so the local index, not the
		// field, tracks the buffer position.
		Bits_Processed += ((long)length << 3);

		for (int i=0; i<length; i++) {
			Input_Buffer[bytes_processed++] = input[offset+i];
			if (bytes_processed == 64) {
				buffin = new long[16];
				for (int j=0, k=0; j<16; j++,k+=4) {
					// Packs four bytes little-endian into one word; masking with 0xFFL stops sign
					// extension of negative bytes.
					buffin[j] = ((Input_Buffer[k+3] & 0xFFL) << 24) |
								((Input_Buffer[k+2] & 0xFFL) << 16) |
								((Input_Buffer[k+1] & 0xFFL) <<  8) |
								 (Input_Buffer[k]   & 0xFFL);
				}
				transform(buffin);
				bytes_processed = 0;
			}
		}
		
	}
	

	byte[] digest(){
		long[] buffin = new long[16];
				
		byte[] digest = new byte[16];
		
		// The length is taken before padding, because the padding update below also increases
		// Bits_Processed.
		buffin[14] = (Bits_Processed & 0x0FFFFFFFFL);
		buffin[15] = (Bits_Processed >> 32);
		
		int bytes_processed = (int)((Bits_Processed >> 3) & 0x3F);

		// Pads until 56 bytes are buffered, leaving room for the 8-byte length. With 10 bytes
		// buffered it adds 46; with 60 buffered it adds 60, which fills and transforms one block
		// and leaves 56 in the next.
		if (bytes_processed < 56) {
			update(Padding, 0, 56 - bytes_processed);
		}else {
			update(Padding, 0, 120 - bytes_processed);
		}
		
		// Only words 0 to 13 come from the buffer; words 14 and 15 already hold the length.
		for (int i=0, k=0; i<14; k+=4, i++) {
			buffin[i] = ((Input_Buffer[k+3] & 0xFFL) << 24) |
						((Input_Buffer[k+2] & 0xFFL) << 16) |
						((Input_Buffer[k+1] & 0xFFL) <<  8) |
						 (Input_Buffer[k]   & 0xFFL);
		}
		
		transform(buffin);
		
		// Writes each state word low byte first.
		for (int i=0; i<4; i++) {
			digest[i*4]   = (byte) (Scratch_Buffer[i] & 0x0FFL);
			digest[i*4+1] = (byte)((Scratch_Buffer[i] >> 8) & 0x0FFL);
			digest[i*4+2] = (byte)((Scratch_Buffer[i] >> 16) & 0x0FFL);
			digest[i*4+3] = (byte)((Scratch_Buffer[i] >> 24) & 0x0FFL);

		}
		
		// The state is cleared after the result is built, so a second digest call without updates
		// hashes an empty message.
		reset();
		
		
		return digest;
	}

	void reset(){
		Bits_Processed    = 0;
		// Standard MD5 starting values for the four chaining words.
		Scratch_Buffer[0] = 0x67452301L;
		Scratch_Buffer[1] = 0x0EFCDAB89L;
		Scratch_Buffer[2] = 0x98BADCFEL;
		Scratch_Buffer[3] = 0x10325476L;
	}
	
	/**
	 * Runs four rounds of 16 steps over one block of 16 words, each round with its own mixing
	 * function, word order and shift amounts, then adds the result to the chaining state.
	 */
	private void transform(long[] input_buffer){
		long a,b,c,d;		
		a = Scratch_Buffer[0];
		b = Scratch_Buffer[1];
		c = Scratch_Buffer[2];
		d = Scratch_Buffer[3];

		a = functionF(a, b, c, d, input_buffer[0], 7, 0x0D76AA478L);
		d = functionF(d, a, b, c, input_buffer[1], 12, 0x0E8C7B756L);
		c = functionF(c, d, a, b, input_buffer[2], 17, 0x0242070DBL);
		b = functionF(b, c, d, a, input_buffer[3], 22, 0x0C1BDCEEEL);
		a = functionF(a, b, c, d, input_buffer[4], 7, 0x0F57C0FAFL);
		d = functionF(d, a, b, c, input_buffer[5], 12, 0x04787C62AL);
		c = functionF(c, d, a, b, input_buffer[6], 17, 0x0A8304613L);
		b = functionF(b, c, d, a, input_buffer[7], 22, 0x0FD469501L);
		a = functionF(a, b, c, d, input_buffer[8], 7, 0x0698098D8L);
		d = functionF(d, a, b, c, input_buffer[9], 12, 0x08B44F7AFL);
		c = functionF(c, d, a, b, input_buffer[10], 17, 0x0FFFF5BB1L);
		b = functionF(b, c, d, a, input_buffer[11], 22, 0x0895CD7BEL);
		a = functionF(a, b, c, d, input_buffer[12], 7, 0x06B901122L);
		d = functionF(d, a, b, c, input_buffer[13], 12, 0x0FD987193L);
		c = functionF(c, d, a, b, input_buffer[14], 17, 0x0A679438EL);
		b = functionF(b, c, d, a, input_buffer[15], 22, 0x049B40821L);

		a = functionG(a, b, c, d, input_buffer[1], 5, 0x0F61E2562L);
		d = functionG(d, a, b, c, input_buffer[6], 9, 0x0C040B340L);
		c = functionG(c, d, a, b, input_buffer[11], 14, 0x0265E5A51L);
		b = functionG(b, c, d, a, input_buffer[0], 20, 0x0E9B6C7AAL);
		a = functionG(a, b, c, d, input_buffer[5], 5, 0x0D62F105DL);
		d = functionG(d, a, b, c, input_buffer[10], 9, 0x002441453L);
		c = functionG(c, d, a, b, input_buffer[15], 14, 0x0D8A1E681L);
		b = functionG(b, c, d, a, input_buffer[4], 20, 0x0E7D3FBC8L);
		a = functionG(a, b, c, d, input_buffer[9], 5, 0x021E1CDE6L);
		d = functionG(d, a, b, c, input_buffer[14], 9, 0x0C33707D6L);
		c = functionG(c, d, a, b, input_buffer[3], 14, 0x0F4D50D87L);
		b = functionG(b, c, d, a, input_buffer[8], 20, 0x0455A14EDL);
		a = functionG(a, b, c, d, input_buffer[13], 5, 0x0A9E3E905L);
		d = functionG(d, a, b, c, input_buffer[2], 9, 0x0FCEFA3F8L);
		c = functionG(c, d, a, b, input_buffer[7], 14, 0x0676F02D9L);
		b = functionG(b, c, d, a, input_buffer[12], 20, 0x08D2A4C8AL);

		a = functionH(a, b, c, d, input_buffer[5], 4, 0x0FFFA3942L);
		d = functionH(d, a, b, c, input_buffer[8], 11, 0x08771F681L);
		c = functionH(c, d, a, b, input_buffer[11], 16, 0x06D9D6122L);
		b = functionH(b, c, d, a, input_buffer[14], 23, 0x0FDE5380CL);
		a = functionH(a, b, c, d, input_buffer[1], 4, 0x0A4BEEA44L);
		d = functionH(d, a, b, c, input_buffer[4], 11, 0x04BDECFA9L);
		c = functionH(c, d, a, b, input_buffer[7], 16, 0x0F6BB4B60L);
		b = functionH(b, c, d, a, input_buffer[10], 23, 0x0BEBFBC70L);
		a = functionH(a, b, c, d, input_buffer[13], 4, 0x0289B7EC6L);
		d = functionH(d, a, b, c, input_buffer[0], 11, 0x0EAA127FAL);
		c = functionH(c, d, a, b, input_buffer[3], 16, 0x0D4EF3085L);
		b = functionH(b, c, d, a, input_buffer[6], 23, 0x004881D05L);
		a = functionH(a, b, c, d, input_buffer[9], 4, 0x0D9D4D039L);
		d = functionH(d, a, b, c, input_buffer[12], 11, 0x0E6DB99E5L);
		c = functionH(c, d, a, b, input_buffer[15], 16, 0x01FA27CF8L);
		b = functionH(b, c, d, a, input_buffer[2], 23, 0x0C4AC5665L);

		a = functionI(a, b, c, d, input_buffer[0], 6, 0x0F4292244L);
		d = functionI(d, a, b, c, input_buffer[7], 10, 0x0432AFF97L);
		c = functionI(c, d, a, b, input_buffer[14], 15, 0x0AB9423A7L);
		b = functionI(b, c, d, a, input_buffer[5], 21, 0x0FC93A039L);
		a = functionI(a, b, c, d, input_buffer[12], 6, 0x0655B59C3L);
		d = functionI(d, a, b, c, input_buffer[3], 10, 0x08F0CCC92L);
		c = functionI(c, d, a, b, input_buffer[10], 15, 0x0FFEFF47DL);
		b = functionI(b, c, d, a, input_buffer[1], 21, 0x085845DD1L);
		a = functionI(a, b, c, d, input_buffer[8], 6, 0x06FA87E4FL);
		d = functionI(d, a, b, c, input_buffer[15], 10, 0x0FE2CE6E0L);
		c = functionI(c, d, a, b, input_buffer[6], 15, 0x0A3014314L);
		b = functionI(b, c, d, a, input_buffer[13], 21, 0x04E0811A1L);
		a = functionI(a, b, c, d, input_buffer[4], 6, 0x0F7537E82L);
		d = functionI(d, a, b, c, input_buffer[11], 10, 0x0BD3AF235L);
		c = functionI(c, d, a, b, input_buffer[2], 15, 0x02AD7D2BBL);
		b = functionI(b, c, d, a, input_buffer[9], 21, 0x0EB86D391L);						

		
		// Each sum is masked because the longs can carry past 32 bits.
		Scratch_Buffer[0] += a;
		Scratch_Buffer[0] &= 0x0FFFFFFFFL;

		Scratch_Buffer[1] += b;
		Scratch_Buffer[1] &= 0x0FFFFFFFFL;

		Scratch_Buffer[2] += c;
		Scratch_Buffer[2] &= 0x0FFFFFFFFL;

		Scratch_Buffer[3] += d;
		Scratch_Buffer[3] &= 0x0FFFFFFFFL;
		
	}
		
	/*-----------------------------------------------------------------
	 * P R I V A T E   M E T H O D S
	 *-----------------------------------------------------------------	
	 */	
	private long functionF(long a, long b, long c, long d,long x,
						   int s, long ac){
		a += ((b & c) | (~b & d)) + x + ac;
		// Masking before the rotate matters: the right shift would otherwise pull carry bits above
		// bit 31 back into the value. Bits shifted above bit 31 by the left shift are cleared by
		// the mask after adding b.
		a &= 0X0FFFFFFFFL;
        a  = (a << s) | (a >> (32 - s));
        a += b;
        a &= 0X0FFFFFFFFL;
		
        return a;
	}
	
	
	private long functionG(long a, long b, long c, long d,long x,
						   int s, long ac){
		// Same step as functionF, with a different mixing of b, c and d; the complement sets high
		// bits, which the mask removes.
		a += ((b & d) | (c & ~d)) + x + ac;
		a &= 0X0FFFFFFFFL;
        a  = (a << s) | (a >> (32 - s));
        a += b;
        a &= 0X0FFFFFFFFL;
		
        return a;
	}
	
	
	private long functionH(long a, long b, long c, long d,long x,
						   int s, long ac){
		// Same step shape, mixing b, c and d with exclusive or.
		a += (b ^ c ^ d) + x + ac;
		a &= 0X0FFFFFFFFL;
        a  = (a << s) | (a >> (32 - s));
        a += b;
        a &= 0X0FFFFFFFFL;
		
        return a;
	}
	
	
	private long functionI(long a, long b, long c, long d,long x,
						   int s, long ac){
		// Same step shape; ~d sets high bits, which the mask removes before rotating.
		a += (c ^ (b | ~d)) + x + ac;
		a &= 0X0FFFFFFFFL;
        a  = (a << s) | (a >> (32 - s));
        a += b;
        a &= 0X0FFFFFFFFL;
		
        return a;
	}
}
