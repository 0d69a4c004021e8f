/*
 * Generates random arithmetic expression strings built from the set inventory names, numeric
 * literals, the four basic operators and nested parentheses. The output is capped near MAX_LENGTH
 * characters.
 */
package se.belbezo.ecolego.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class EquationRandomizer {


    private static final int MAX_LENGTH = 100;
    private List<String> operators = Arrays.asList("*","/","+","-");
    private List<String> inventories;
    private Random random = new Random();
    
    public static void main(String[] args) {
        EquationRandomizer randomizer= new EquationRandomizer();
        randomizer.setInventories(Arrays.asList("A","B","C"));
        String equation = randomizer.generateEquation();
        System.out.println(equation);
    }

    /**
     * Must be called before generateEquation, because addInventory picks from this list and an
     * empty list makes nextInt divide by zero.
     */
    public void setInventories(List<String> inventories) {
        this.inventories = inventories;
    }

    public String generateEquation() {
        StringBuilder buffer = new StringBuilder();
        addExpression(buffer);
        System.out.println("Generated "+buffer);
        return buffer.toString();
    }

    private void addFunction(StringBuilder buffer) {
        buffer.append("fnc(1) ");
    }

    /**
     * Case 2 builds an exponent literal: an integer part from 0 to 999, a fraction four times in
     * five, then E or e, an optional sign and an exponent from 1 to 10. An example is 42.517e-3.
     */
    private void addNumber(StringBuilder buffer) {
        switch (nextInt(3)) {
        case 0:
           buffer.append(Math.random());
            break;
        case 1:
            buffer.append(nextInt(10000));
            break;
        case 2:
            buffer.append(nextInt(1000));
            if(nextInt(5)!=0){
                buffer.append(".");
                buffer.append(nextInt(100000));
            }
            switch (nextInt(2)) {
            case 0:
                buffer.append('E');
                break;
            case 1:
                buffer.append('e');
                break;
            default:
                break;
            }

            switch (nextInt(3)) {
            case 0:
                buffer.append('-');
                break;
            case 1:
                buffer.append('+');
                break;
            default:
                break;
            }
            buffer.append(nextInt(10)+1);
            break;
            default:
                break;
        }
        
        
    }

    /**
     * Once the buffer exceeds MAX_LENGTH, a literal 1 is appended and recursion stops. Every
     * nesting level adds at least a parenthesis, so recursion always reaches that bound.
     */
    private void addExpression(StringBuilder buffer) {
        if(buffer.length()>MAX_LENGTH){
            buffer.append(1);
            return;
        }
        int tokens = nextInt(5)+1;
        // An operator is written only at the start of an iteration that then also writes a term,
        // so the output never ends with an operator.
        for(int i=0;i<tokens && buffer.length()<=MAX_LENGTH ;i++){
            if(i>0){
                addOperator(buffer);
            }
            int type = nextInt(3);
            switch (type) {
            case 0:
                addInventory(buffer);
                break;
            case 1:
                buffer.append('(');
                addExpression(buffer);
                buffer.append(')');
                break;
            case 2:
                addNumber(buffer);
                break;
                
            case 3:
                addFunction(buffer);
                break;
            default:
                System.out.println(type);
                break;
            }
        }
        
    }

    private void addOperator(StringBuilder buffer) {
        buffer.append(nextElement(operators));
    }

    private void addInventory(StringBuilder buffer) {
        buffer.append(nextElement(inventories));
    }
    
    /**
     * The unsigned shift clears the sign bit, so the result lies between 0 and n-1. For example,
     * -1 becomes 2147483647, and 2147483647 % 3 is 1. An n of zero throws ArithmeticException.
     */
    public int nextInt(int n){
        int r = random.nextInt() >>> 1;
        return r%n;
    }
    
    public boolean nextBoolean(){
        return nextInt(2)==0;
    }

    public <T> T nextElement(List<T> list) {
        int r = nextInt(list.size());
        return list.get(r);
    }


}
