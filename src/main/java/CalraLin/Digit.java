/*
 * Draws decimal digits and numbers as line segments, either upright or turned a quarter turn
 * clockwise. Each entry of the digit table is a mask whose bit i selects segment i in the switch,
 * and the number methods place one digit cell per decimal character.
 */
package CalraLin;

import javax.microedition.lcdui.Graphics;

class Digit {

    public Digit() {
    }

    static byte hSpace=2;
    static byte vSpace=2;

    static byte digits[] = {
            0x3f, 0x06, 0x5b, 0x4f,
            0x66, 0x6d, 0x7d, 0x07,
            0x7f, 0x6f};

    /**
     * The cell is size wide and 2*size tall from (x,y); with x=10, y=20 and size=4, segment 0 runs
     * from (10,20) to (14,20). Digits outside 0-9 draw nothing.
     */
    static void drawHDigit(Graphics g,int x,int y,int digit,int size) {
        if(digit<0 || digit>9) return;

        for(int i=0;i<7;i++)
            if(((digits[digit] & (1<<i)) != 0))
                switch(i) {
                    case 0 :  g.drawLine(x       ,y,x+size,y);break; //--
                    case 1 :  g.drawLine(x+size  ,y,x+size,y+size);break; //|
                    case 2 :  g.drawLine(x+size  ,y+size,x+size,y+2*size);break; //|
                    case 3 :  g.drawLine(x       ,y+2*size,x+size,y+2*size);break; //--
                    case 4 :  g.drawLine(x       ,y+size,x,y+2*size);break; //|
                    case 5 :  g.drawLine(x       ,y,x,y+size);break; //|
                    case 6 :  g.drawLine(x       ,y+size,x+size,y+size);break; //--
                }
    }

    /**
     * Same segments rotated, so the cell is 2*size wide and size tall, and the upright top segment
     * becomes the right edge at x+2*size.
     */
    static void drawVDigit(Graphics g,int x,int y,int digit,int size) {
        if(digit<0 || digit>9) return;

        for(int i=0;i<7;i++)
            if(((digits[digit] & (1<<i)) != 0))
                switch(i) {
                    case 0 :  g.drawLine(x+2*size  ,y,x+2*size,y+size);break; //|
                    case 1 :  g.drawLine(x+size    ,y+size,x+2*size,y+size);break; //--
                    case 2 :  g.drawLine(x         ,y+size,x+size,y+size);break; //--
                    case 3 :  g.drawLine(x         ,y,x,y+size);break; //|
                    case 4 :  g.drawLine(x         ,y,x+size,y);break; //--
                    case 5 :  g.drawLine(x+size    ,y,x+2*size,y);break; //--
                    case 6 :  g.drawLine(x+size    ,y,x+size,y+size);break; //|
                }
    }

    static void drawHNumber(Graphics g,int x,int y,long number,int size) {
        String num = String.valueOf(number);
        // A minus sign gives -1 from Character.digit, which leaves a blank cell. For 42 with size
        // 5 at x=0, the 4 is drawn at x=0 and the 2 at x=7.
        for(int i=0;i<num.length(); i++)
            drawHDigit(g,x+i*(size+hSpace),y,Character.digit(num.charAt(i),10),size);
    }

    static void drawVNumber(Graphics g,int x,int y,long number,int size) {
        String num = String.valueOf(number);
        // Cells stack downward, each size tall plus a gap of vSpace.
        for(int i=0;i<num.length(); i++)
            drawVDigit(g,x,y+i*(size+vSpace),Character.digit(num.charAt(i),10),size);
    }

}
