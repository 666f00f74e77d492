/*
 * Validates login input and returns "0" when it is valid, otherwise the Chinese message to show
 * the user.
 */
package cn.evledex.maillauncher.util;

import java.util.regex.Pattern;

/**
 * Checks what the user typed before it is sent: "0" when good, else the message to show.
 */
public class AccountValidator {
    /**
     * Eleven digits, starting with 1 and then 3–9; "13912345678" matches, "12912345678" does not.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    /**
     * A letter followed by 3–29 letters, digits, underscores or dots, which gives 4–30 characters
     * in all.
     */
    private static final Pattern ALIAS = Pattern.compile("[A-Za-z][A-Za-z0-9_.]{3,29}");

    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static String validateAccount(String account) {
        if (account == null || account.trim().length() == 0) {
            return "请输入别名或手机号码";
        }
        String name = account.endsWith("@139.com") ? account.substring(0, account.length() - 8) : account;
        // A name made only of digits is judged as a phone number, never as an alias.
        if (name.matches("\\d+")) {
            return isValidPhone(name) ? "0" : "请输入正确的手机号码";
        }
        return ALIAS.matcher(name).matches() ? "0" : "别名格式不正确，请输入4-30位字母、数字、下划线或点，以字母开头";
    }

    public static String validatePassword(String password, String account) {
        if (password == null || password.length() == 0) {
            return "请输入邮箱密码";
        }
        if (password.length() < 6 || password.length() > 30) {
            return "密码长度应为6-30位";
        }
        // Compared with the account as passed, so the "@139.com" suffix counts.
        return password.equals(account) ? "密码不能与账号相同" : "0";
    }
}
