/*
 * Turns a price formula into a formatted number with a small recursive-descent parser. expression
 * handles + and -, term handles * and /, and factor handles signs, parentheses and numbers. Each
 * level consumes characters through eat and advances the shared pos. mashinHesabString maps × and
 * ÷ to * and / and strips whitespace before parsing.
 */
package ir.privolor.logomaker.PayWebPart;

import ir.privolor.logomaker.Extera;

public class Pay_Extera {

    /**
     * Evaluates + - × ÷ * / and parentheses with the usual precedence; the result is grouped in
     * threes like the undiscounted prices (Extera.seRaghmBandi), a whole one without decimals,
     * e.g. "(80×150000)÷100" gives "120,000".
     */
    public static String mashinHesabString(String expr) {
        Parser parser = new Parser(expr.replace('×', '*').replace('÷', '/').replaceAll("\\s", ""));
        double result = parser.expression();
        // Text left over after a complete expression, as in "12)" or "5a", throws instead of being
        // ignored.
        if (parser.pos != parser.s.length())
            throw new IllegalArgumentException("Bad expression: " + expr);
        // A whole result loses its ".0": 120000.0 gives "120,000". Division by zero gives
        // Infinity, which skips the long cast and prints as "Infinity"; 10/4 prints "2.5".
        if (result == Math.rint(result) && !Double.isInfinite(result))
            return Extera.seRaghmBandi(String.valueOf((long) result));
        return Extera.seRaghmBandi(String.valueOf(result));
    }

    private static class Parser {
        final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        boolean eat(char c) {
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        double expression() {
            double v = term();
            while (true) {
                // The loop applies operators left to right, so "10-2-3" is 5, not 11.
                if (eat('+')) v += term();
                else if (eat('-')) v -= term();
                else return v;
            }
        }

        double term() {
            double v = factor();
            while (true) {
                if (eat('*')) v *= factor();
                else if (eat('/')) v /= factor();
                else return v;
            }
        }

        double factor() {
            // A sign binds tighter than * and /: "-2*3" reads -2 and then multiplies, and "--5" is
            // 5.
            if (eat('-')) return -factor();
            if (eat('+')) return factor();
            if (eat('(')) {
                double v = expression();
                if (!eat(')')) throw new IllegalArgumentException("Missing ) at " + pos);
                return v;
            }
            int start = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
            // An empty digit run, as in "" or "*3", or a number like "1.2.3", makes parseDouble
            // throw a NumberFormatException.
            return Double.parseDouble(s.substring(start, pos));
        }
    }
}
