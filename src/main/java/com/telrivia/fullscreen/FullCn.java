package com.telrivia.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas class for fullscreen devices with 240x320 resolution.
 * Also forwards Motorola-specific keycodes to the default Nokia-Style keycodes and overrides the getHeight and getWidth methods.
 * NOTE: Always calls setFullScreenMode(true).
 */
public abstract class FullCn extends Canvas
{
    
    //Forwards Motorola-Specific keycodes to the Nokia Default
    private int translateMotoKeyToNokiaFull(int keyCode)
    {
    	// Both Moto and Nokia codes map to the Nokia value and unknown codes pass through, so
    	// translating an already translated code changes nothing.
    	switch(keyCode)
    	{
            case -1:
            case 1:
                return -1; //up
                
            case 2:
            case -3:
                return -3; //left
    		
            case -4:
            case 5:
                return -4; //right
    		
            case 6:
            case -2:
                return -2; //down
    		
            case -20:
            case 20:
                return -5; //fire
    		
            case -21:
            case 21:
                return -6; //left soft key
    		
            case -22:
            case 22:
                return -7; //right soft key
                
            default:
                return keyCode;
    	}
    }
    
   	
    //Pressed...
    public void KEYPRESSED(int keyCode){ }
    /**
     * Subclasses override KEYPRESSED; overriding keyPressed would skip the translation.
     */
    public void keyPressed(int keyCode)
    {
    	KEYPRESSED(translateMotoKeyToNokiaFull(keyCode));
    }
    
    //Released...
    public void KEYRELEASED(int keyCode){ }
    public void keyReleased(int keyCode)
    {
    	KEYRELEASED(translateMotoKeyToNokiaFull(keyCode));
    }
    
    //Repeated...
    public void KEYREPEATED(int keyCode){ }
    public void keyRepeated(int keyCode)
    {
    	KEYREPEATED(translateMotoKeyToNokiaFull(keyCode));
    }
    
   
    public int getGameAction(int keyCode)
    {	
    	// Digit keys also steer, paired here with the Nokia-style direction and fire codes.
    	switch(keyCode)
    	{
            case Canvas.KEY_NUM2:
            case -1:
                return Canvas.UP;
                
            case Canvas.KEY_NUM4:
            case -3:
                return Canvas.LEFT;
                
            case Canvas.KEY_NUM6:
            case -4:
                return Canvas.RIGHT;
                
            case Canvas.KEY_NUM8:
            case -2:
                return Canvas.DOWN;
                
            case Canvas.KEY_NUM5:
            case -5:
                return Canvas.FIRE;
                
            // Any other code, soft keys included, gives 0, which is no game action.
            default:
                return 0;
    	}
    	
    }
    
    
    /*BEGIN FULLSCREEN OVERRIDES*/    
    public int getWidth(){return 240;}
    public int getHeight(){return 320;}
    /*END FULLSCREEN OVERRIDES*/ 
    
    
    //Enable FullscreenMode...
    protected FullCn()
    {
    	setFullScreenMode(true);
    }
}
