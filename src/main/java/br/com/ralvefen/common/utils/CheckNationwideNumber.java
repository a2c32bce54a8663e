/*
 * Validates a CPF by recomputing both check digits from the digits before them.
 */
package br.com.ralvefen.common.utils;

/**
 * Checks Brazilian nationwide numbers.
 */
public class CheckNationwideNumber {

	/**
	 * Whether cpf, eleven digits with no mask, ends in the two check digits of the nine before
	 * them. Numbers of one repeated digit are not issued and fail.
	 */
	public static boolean isValidCPF(String cpf) {
		if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
			return false;
		}

		return checkDigit(cpf, 9) == cpf.charAt(9) - '0'
				&& checkDigit(cpf, 10) == cpf.charAt(10) - '0';
	}

	/**
	 * The check digit of the first length digits, weighted from length + 1 down to 2.
	 */
	private static int checkDigit(String cpf, int length) {
		int sum = 0;

		for (int i = 0; i < length; i++) {
			sum += (cpf.charAt(i) - '0') * (length + 1 - i);
		}

		// With "11144477735" the first nine digits sum to 162, and 1620 mod 11 is 3, matching the
		// tenth digit; the second pass sums to 204, giving 5. A result of 10 maps to 0.
		int rest = sum * 10 % 11;
		return rest == 10 ? 0 : rest;
	}
}
