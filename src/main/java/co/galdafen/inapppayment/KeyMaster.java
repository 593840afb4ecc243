/*
 * Produces one fixed 392-character string on demand by filling a char array piece by piece from
 * string literals instead of holding it as one constant. Each chunk is either a short literal
 * copied whole or a run of characters read at an offset from a long literal. The class keeps no
 * fields, so every call rebuilds the array from scratch and returns an equal but new String.
 * Callers need no setup and no particular call order.
 */
package co.galdafen.inapppayment;

/**
 * Has a single static method and no state, so it is used without creating an instance.
 */
public class KeyMaster {
    // Builds the result by copying string fragments into fixed positions of a char buffer.
    public static String hc() {
        // The length 392 must match the pieces below. The slot ranges written by the loops run
        // from 0 to 391 end to end with no gap or overlap, so each slot is written exactly once
        // and no default zero char survives into the result.
        char[] key = new char[392];
        // Copies source indexes 0..3 into slots 116..119. Because each slot is filled exactly
        // once, the loops could run in any order and still give the same result.
        for (int $ = 0; $ < 4; $++) {
            key[$ + 116] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 0);
        }
        // Here key[372+$] = source[$+4] for $ = 0..6, so source indexes 4..10 fill slots 372..378.
        for (int $ = 0; $ < 7; $++) {
            key[$ + 372] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 4);
        }
        // Short literals are copied whole: the loop bound equals the literal's length. Here that
        // is 16 chars into slots 0..15, the start of the buffer.
        for (int $ = 0; $ < 16; $++) {
            key[$ + 0] = "MIIBIjANBgkqhkiG".charAt($);
        }
        // Fills slots 134..135. Together with 120..133 from the last loop and 136..139 below,
        // these chunks join without gaps.
        for (int $ = 0; $ < 2; $++) {
            key[$ + 134] = "7g".charAt($);
        }
        // Reads source indexes 29..31 into slots 255..257. Every read from the long literal must
        // keep offset plus count within its length, or charAt throws
        // StringIndexOutOfBoundsException at run time. The highest index read anywhere here is
        // 377.
        for (int $ = 0; $ < 3; $++) {
            key[$ + 255] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 29);
        }
        for (int $ = 0; $ < 9; $++) {
            key[$ + 262] = "auRXQz/eY".charAt($);
        }
        for (int $ = 0; $ < 4; $++) {
            key[$ + 136] = "rVZk".charAt($);
        }
        for (int $ = 0; $ < 10; $++) {
            key[$ + 140] = "TXS6ZscRcD".charAt($);
        }
        // Source indexes 55..72 go to slots 32..49, right after slots 16..31, which are written
        // further down.
        for (int $ = 0; $ < 18; $++) {
            key[$ + 32] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 55);
        }
        for (int $ = 0; $ < 18; $++) {
            // Source indexes 73..90 fill slots 316..333.
            key[$ + 316] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 73);
        }
        for (int $ = 0; $ < 17; $++) {
            // Source indexes 91..107 fill slots 68..84. Slots 85..89 are left for a short literal
            // placed later.
            key[$ + 68] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 91);
        }
        for (int $ = 0; $ < 4; $++) {
            key[$ + 258] = "vGUW".charAt($);
        }
        for (int $ = 0; $ < 6; $++) {
            key[$ + 379] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 112);
        }
        for (int $ = 0; $ < 13; $++) {
            key[$ + 189] = "0c5O+2EpR/YLG".charAt($);
        }
        for (int $ = 0; $ < 13; $++) {
            key[$ + 359] = "8BYvm/vcQ1TcQ".charAt($);
        }
        for (int $ = 0; $ < 5; $++) {
            key[$ + 217] = "SwyLw".charAt($);
        }
        for (int $ = 0; $ < 12; $++) {
            key[$ + 279] = "g/9wgVJ5xTUY".charAt($);
        }
        // Slots 158..170 sit between 150..157 and 171..175, both filled by later loops. Changing
        // one chunk's length means shifting its neighbours' start slots and the buffer size
        // together.
        for (int $ = 0; $ < 13; $++) {
            key[$ + 158] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 161);
        }
        for (int $ = 0; $ < 8; $++) {
            key[$ + 271] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 174);
        }
        for (int $ = 0; $ < 11; $++) {
            key[$ + 348] = "+hPMrSAbEDw".charAt($);
        }
        for (int $ = 0; $ < 10; $++) {
            key[$ + 306] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 193);
        }
        // A 19-char literal fills slots 90..108, the longest single chunk. The bound 19 must stay
        // equal to the literal's length: a smaller bound drops chars and leaves zero slots, and a
        // larger one throws.
        for (int $ = 0; $ < 19; $++) {
            key[$ + 90] = "wNeiuE9Lf+dU12+FwNF".charAt($);
        }
        for (int $ = 0; $ < 12; $++) {
            key[$ + 294] = "IiVlUOBOBxR+".charAt($);
        }
        // Source indexes 234..249 fill slots 16..31, directly after the 16 chars placed at slot 0.
        for (int $ = 0; $ < 16; $++) {
            key[$ + 16] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 234);
        }
        for (int $ = 0; $ < 18; $++) {
            key[$ + 50] = "Iqokm/g7a/YlaxxaOo".charAt($);
        }
        for (int $ = 0; $ < 5; $++) {
            key[$ + 85] = "wjURM".charAt($);
        }
        for (int $ = 0; $ < 13; $++) {
            key[$ + 176] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 273);
        }
        for (int $ = 0; $ < 7; $++) {
            key[$ + 109] = "nTlfiNj".charAt($);
        }
        for (int $ = 0; $ < 15; $++) {
            key[$ + 202] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 293);
        }
        for (int $ = 0; $ < 9; $++) {
            key[$ + 246] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 308);
        }
        // Fills slots 334..347, following the 18 chars at 316..333 and ending right before the
        // chunk at 348.
        for (int $ = 0; $ < 14; $++) {
            key[$ + 334] = "EeFSgCaaFsnjlC".charAt($);
        }
        for (int $ = 0; $ < 5; $++) {
            key[$ + 171] = "r5AsJ".charAt($);
        }
        // Fills slots 228..245, just before the source-index chunk at 246..254.
        for (int $ = 0; $ < 18; $++) {
            key[$ + 228] = "2O/Livb1of7o3OIqyu".charAt($);
        }
        for (int $ = 0; $ < 6; $++) {
            key[$ + 222] = "xPzWcO".charAt($);
        }
        // Source indexes 360..367 fill slots 150..157.
        for (int $ = 0; $ < 8; $++) {
            key[$ + 150] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 360);
        }
        for (int $ = 0; $ < 3; $++) {
            key[$ + 291] = "T/J".charAt($);
        }
        // This is the last read from the long literal: indexes 371..377 into slots 385..391, the
        // final slot of the 392-char buffer. A larger count here would write past the array and
        // throw ArrayIndexOutOfBoundsException.
        for (int $ = 0; $ < 7; $++) {
            key[$ + 385] = "C2OQ0dn2E26MIIBIjANBgkqhkiG7g1l9auRXQz/eYrVZkTXS6ZscRcDMIIBCgKCAQEAsjnCF3d0x8515ZNJkKLMdyys8j7fbWRsq4EvloRfLvGUW0lCiD50c5O+2EpR/YLG8BYvm/vcQ1TcQSwyLwg/9wgVJ5xTUYCFhK5X3YqsHJnT4fRuSWE+hPMrSAbEDwxdWY2WVFJNwNeiuE9Lf+dU12+FwNFIiVlUOBOBxR+9w0BAQEFAAOCAQ8AIqokm/g7a/YlaxxaOowjURMXX0c32A2mbf4vnTlfiNjnsfJKdp9aRuW/IF4TkoDt7NtEeFSgCaaFsnjlCr5AsJ2O/Livb1of7o3OIqyuxPzWcOZdXsdjfdT/JwIDAQABDoWvk0yBzTMevH".charAt($ + 371);
        }
        // Fills slots 120..133, closing the gap between 116..119 and 134..135.
        for (int $ = 0; $ < 14; $++) {
            key[$ + 120] = "DoWvk0yBzTMevH".charAt($);
        }
        // Converts the whole buffer, so the result is always 392 chars long. String's char-array
        // constructor copies the array, and the array is local, so nothing can change the returned
        // string afterwards.
        return new String(key);
    }
}
