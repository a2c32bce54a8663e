/*
 * Checks isValidCPF on two valid numbers and on rejected ones.
 */
package br.com.ralvefen.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CheckNationwideNumberTest {

	@Test
	public void cpfMustEndInItsCheckDigits() {
		assertTrue(CheckNationwideNumber.isValidCPF("11144477735"));
		assertTrue(CheckNationwideNumber.isValidCPF("98765432100"));
		// Wrong first check digit (3 expected), then wrong second (5 expected), then one repeated
		// digit.
		assertFalse(CheckNationwideNumber.isValidCPF("11144477725"));
		assertFalse(CheckNationwideNumber.isValidCPF("11144477734"));
		assertFalse(CheckNationwideNumber.isValidCPF("11111111111"));
	}
}
