/*
 * Draws a zoomable map of a transit network in an applet or a standalone frame. init builds the
 * components and starts JLoadThread, which is handed this applet. Until data_read is true, paint
 * only shows a progress bar. After that, paint maps every stored coordinate to pixels as
 * value/div*mult plus the horz or vert offset. Zoom buttons, the dragged zoom box, the scrollbars
 * and the stop list all change div, mult, horz and vert, then call SetScrolls and repaint.
 * Hovering over a stop names it, and clicking one opens its timetable page.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.image.ImageObserver;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipInputStream;

public class JBusMap extends Applet implements Runnable,ImageObserver{


	/**
	 * ile_ODC counts the used entries of ODC, which holds x,y pairs of segment points.
	 */
	short ile_ODC ;
	short[] ODC;
	/**
	 * div and mult scale map units to pixels, and horz and vert are pixel offsets. minX to maxY
	 * bound the map for the first fit and for the scroll ranges.
	 */
	short minX,minY,maxX,maxY,div,mult,
	      div_start,horz,vert;
	/**
	 * hhorz and hvert are half the drawing area's width and height; zooming keeps the point at
	 * this centre fixed.
	 */
	int hhorz,hvert;
	/**
	 * Set to false to make the next paint recompute the fit; butStandard does this.
	 */
	boolean size_inited  = false ;
	boolean data_read    = false ;
	boolean odc_read     = false ;
    /**
     * Whether the stop list is currently inserted into bigPanel.
     */
    boolean _slupki      = false ;
	/**
	 * Width in pixels of the 200-pixel progress bar; paint prints half of it as a percent, so 120
	 * shows "60 %".
	 */
	short  _load  = 0 ;
	String s_err = "" ;

    /**
     * Finds the first stop whose screen position lies within a square of half-side promien around
     * the cursor and shows its name.
     */
    public boolean mouseMove(Event evt, int x, int y) {
    	String s = "" ; 

		int idx = 0;
		int px=0,py=0;
    	// For example, with div_start 58, divider 3, div 2 and mult 1 this is 58/3=19, 19/2=9,
    	// 9/3=3, 3*2=6 pixels.
    	int promien = div_start/divider/div*mult/3*2;
    	boolean small = false ;

    	// When zoomed out this far, a fixed 5-pixel radius is used and the cursor stays plain.
    	if (promien < 2) {small = true; promien = 5;}
    
		for (idx=0;idx<ile_S;idx++){
			 px = sX[idx]/div*mult + horz;
			 py = sY[idx]/div*mult + vert;
			 if (x < px+promien && x > px-promien &&
				 y < py+promien && y > py-promien)  break;
		}

		if (idx<ile_S) {
				        // The first four characters are a stop code and the rest is the name; the
				        // code is kept before idx moves.
				        s = sNazwy[idx].substring(0,4);
						// Steps back over entries whose name is only the code, so the label uses
						// the nearest earlier entry that has a full name.
						for ( ;
							 idx >= 0 && sNazwy[idx].length()==4;
							 idx--);	 
						
						if (miasto == 1 ) 
							lPrzystanek.setText(sNazwy[idx].substring(4)+" ("+s+")") ;
						else lPrzystanek.setText(sNazwy[idx].substring(4)) ;

			if (small) setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			else setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		} else 	{ lPrzystanek.setText("") ;
  				  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));}
        
     
		return true;
    }

	public void stop() {
		
		
		if (m_JBusMap != null) {
			m_JBusMap.stop();
			m_JBusMap = null;
		}
	}
    
    public boolean mouseEnter(Event evt, int x, int y) {
		return true;
	}
    
    /**
     * Maps a palette number from Colors to an AWT colour; 14 is the same light grey as the applet
     * background, and other values give black.
     */
    Color getCol(int k){
	switch(k){
		case 1:  return Color.black;
		case 2:  return Color.blue;
		case 3:  return Color.cyan;
		case 4:  return Color.darkGray;
		case 5:  return Color.gray;
		case 6:  return Color.green;
		case 7:  return Color.lightGray;
		case 8:  return Color.magenta;
		case 9:  return Color.orange;
		case 10:  return Color.pink;
		case 11:  return Color.red;
		case 12:  return Color.white;
		case 13:  return Color.yellow;
		case 14:  return new Color(240,240,240); 
		}
	return Color.black ;
	}




	/**
	 * Builds the component tree; miasto 1 gets symbol zoom labels and tram/bus legend labels,
	 * while miasto 2 gets the route button and the logo.
	 */
	void makeLayout(){
		
		try{
				if (miasto == 1 ) {
					lPowieksz  = new String("+") ;
					lPomniejsz = new String("-") ;
					lCalaMapa = new String("1:1");
				}

				setLayout(new BorderLayout());
				setBackground(new Color(240,240,240));		    	
				lHeader=new Label(Title,Label.CENTER);
				Font Helvetica = new Font("Helvetica", Font.PLAIN, 15);
				lHeader.setFont(Helvetica);
				lHeader.setText(" ");
				lHeader.setBackground(Color.blue) ;
				lHeader.setForeground(Color.white);
				
                add("North",lHeader);
				
				
				// Ranges are placeholders until SetScrolls sets them from the map bounds.
				vScroll = new Scrollbar(Scrollbar.VERTICAL,0,1,0,255);
				add("East",vScroll);
				
				hScroll=new Scrollbar(Scrollbar.HORIZONTAL,0,1,0,255);
				Container cX1=new Panel();
			    add("South",cX1); 
				cX1.setLayout(new BorderLayout());
				cX1.add("North",hScroll);
				
				   

				// bigPanel holds the button column in its West and, when shown, the stop list in
				// its Center; paint adds its width to horz.
				bigPanel = new Panel();
			    bigPanel.setLayout(new BorderLayout());
				
				add("West",bigPanel);   
				
 				panel = new Panel();
				panel.setBackground(Color.blue);
			   	// GridLayout places components in the order they are added, so the add calls below
			   	// set the rows, not the gridy values in c.
			   	panel.setLayout(new GridLayout(11,1)); 
				GridBagConstraints c = new GridBagConstraints();
				bigPanel.add("West",panel);  
				
			   	Label cLabel = new Label("(C) Acme BusMan",Label.CENTER); 
                cLabel.setFont(new Font("Helvetica", Font.BOLD, 10));     
				cLabel.setForeground(Color.white);
 				cLabel.setBackground(Color.blue);
                c.fill = GridBagConstraints.BOTH; 
				c.gridx=0;
				c.gridy=0;
				c.weightx=1.0; c.weighty=0.0;
				panel.add(cLabel,c);
				c.gridy++;

				Font Font1; 
				
			   if (miasto == 1 ) Font1 = new Font("Helvetica", Font.BOLD, 20);
			    else  Font1 = new Font("Helvetica", Font.PLAIN, 12);
			
				butPowieksz  =new Button(lPowieksz);
				butPomniejsz =new Button(lPomniejsz);
				butTrasa =new Button("Cała trasa");
			 	butPowieksz.setFont(Font1);
			 	butPomniejsz.setFont(Font1); 
			 	butTrasa.setFont(Font1); 

				butStandard =new Button(lCalaMapa);
			    if (miasto == 1 )
					  butStandard.setFont(new Font("Helvetica", Font.BOLD, 15));
				else    butStandard.setFont(new Font("Helvetica", Font.PLAIN, 12));
				
				c.gridy++;
				panel.add(butPowieksz,c); 
				c.gridy++;
				panel.add(butPomniejsz,c);
			    c.gridy++; 
				panel.add(butStandard,c); 
				if (miasto == 2) {c.gridy++; 
					 panel.add(butTrasa,c);}
				
				butRozklad=new Button("R") ;
				butPrzyst=new Button("Przystanki >>") ;
				butPrzyst.setFont(new Font("Helvetica", Font.PLAIN, 12));
				c.gridy++; panel.add(butPrzyst,c); 
				c.gridy++; panel.add(butRozklad,c);
				
				cLinie    =new Choice(); 
				cLinie.setFont(Helvetica); 
				c.gridy++;                                   
				c.weighty=0.0;
				
				if  (miasto == 1 ) { 
						
					lTram = new Label("tramwajowe",Label.CENTER);
					lTram.setFont(new Font("Helvetica", Font.PLAIN, 10 ));
					panel.add(lTram,c);
					c.gridy++; c.weighty=0.0;   
					lAut = new Label("autobusowe",Label.CENTER);
					lAut.setFont(new Font("Helvetica", Font.PLAIN, 10));
					panel.add(lAut,c);
				}
				
				c.gridy++; c.weighty=1.0;
				checkPrzyst = new Checkbox("Pokaż nazwy");
				checkPrzyst.setState(true);
				checkPrzyst.setBackground(Color.lightGray);
				panel.add(checkPrzyst,c);

                c.gridy++; c.weighty=1.0;			
				panel.add(cLinie,c);
				
				// Shows the hovered stop's name and the text from TestZip.
				lPrzystanek =new Label("");
				lPrzystanek.setBackground(new Color(240,240,240));
				
                cX1.add("South",lPrzystanek);   
				
				

			   if (miasto == 2) {
				   c.gridy++;  
				   cLogo = new JLogo();
				   cLogo.app = this;
				   cLogo.setBackground(Color.blue);
				   c.gridheight = 2 ;   
				   c.weightx=1.0; c.weighty=2.0;
				   panel.add(cLogo,c); 
			   }
	
				    				      		
				// Created here but added to bigPanel only when butPrzyst is pressed.
				cSlupki = new JBusList();
				cSlupki.setFont(new Font("Helvetica", Font.PLAIN, 12 ));

			}  
	
			catch(Exception ex) {showStatus(ex.getMessage()) ;}	
    }

    public boolean mouseExit(Event evt, int x, int y) {
		return true;
	}


    /**
     * Draws in layers: background, text graphics, network segments, the selected line, stop
     * markers, stop names, then the selection pointer.
     */
    public void paint(Graphics g) {

		int Xc,Yc,X1s,Y1s;

		int idx; 
         
		try {


		if (!data_read) {
			
			// Centres the progress bar in the area to the right of bigPanel.
			Xc = (size().width - bigPanel.size().width ) / 2 ;
			Yc = (size().height ) / 2 ;

			Xc += bigPanel.size().width;

			g.setColor(Color.blue);
			g.drawRect(Xc-100,Yc-10,200,20);
			g.fillRect(Xc-100,Yc-10,_load,20);
			g.setColor(Color.black);
			
				String sLoad = "" + _load/2 ;
			
				    g.drawString(sLoad + " %",Xc-5,Yc+5);
	        return ;
		
		}
        

          setBackground(getCol(Colors[2]));

		
		if (!size_inited) {
			
			// Fitting waits until there is data and the components have a size.
			if (ile_ODC == 0 || ile_S == 0) return ;

			int kX = size().width-bigPanel.size().width;
			int kY = lHeader.size().height;

			kY = size().height-kY; 

			if (kX == 0 || kY == 0) return ;
			// Map units per pixel with 30% margin; the larger axis ratio wins so both axes fit.
			// For example, a range of 10000 over 500 pixels gives 26.
			short dX = (short)((maxX-minX)*1.3/kX);
			short dY = (short)((maxY-minY)*1.3/kY);
			if (dX > dY) div = dX; else div = dY;
			if (div <= 0) div = 1;
			mult = 1;


			// Puts the centre of the map range at the middle of the area. With minX 1000, maxX
			// 11000 and div 26: -6000/26 = -230, plus 250 gives 20.
			horz = (short) ( ((-(minX+maxX)/2)/div*mult) + kX/2 );
			vert = (short) ( ((-(minY+maxY)/2)/div*mult) + kY/2 );
			
			horz += bigPanel.size().width;

			vert += lHeader.size().height/2;

			hhorz = kX/2;hvert = (kY+lHeader.size().height)/2;
			


			// div_start is fixed here regardless of the computed div; marker sizes and list
			// centring compare against it.
			div_start = 58; 

			SetScrolls(); 
			

			if (miasto == 1 ) {lTram.setBackground(getCol(Colors[1])) ;
							   lAut.setBackground(getCol(Colors[0])) ;
				 	}

			size_inited = true;
				            
		}

		// Y is the text and marker size and shrinks as div grows. With div 58 it is 0, so markers
		// and names are skipped; with div 2 it is 9.
		int Y = div_start/divider / div*mult;
		
		int Y2 = Y*2; if (Y2 > 20) Y2 = 20;


		if (miasto == 1 && checkPrzyst.getState() && Y>0 ) {

				g.setColor(getCol(Colors[5]));
				g.setFont(new Font("Helvetica", Font.PLAIN, Y));

				for (int i=0;i<ile_gr;i++)
					g.drawString(sGrafika[i],sgX[i]/div*mult+horz,
							     sgY[i]/div*mult+vert+Y);
		}
	
			
		g.setColor(getCol(Colors[3])) ;

		// ODC holds x,y pairs; zero entries break the chain of connected points
		for (int i = 3; i<ile_ODC ; ){
				if (ODC[i] == 0) {i+=4; continue;}
				g.drawLine(ODC[i-3]/div*mult+horz,ODC[i-2]/div*mult+vert,
						   ODC[i-1]/div*mult+horz,ODC[i]/div*mult+vert);
				if (i+1 < ile_ODC && ODC[i+1] == 0) i+=6 ; else i+=2;
		}

        
        // Choice index 0 is the "Linie:" placeholder, so line k is at index k+1. Each linIdx entry
        // names a point whose following point closes the segment.
        idx = cLinie.getSelectedIndex() ; 
        if (idx > 0 ){
			g.setColor(getCol(Colors[4]));
			for (int i=linStart[idx-1];i<=linEnd[idx-1];i++)
					if (linIdx[i]*2 +3<ile_ODC)
				g.drawLine(ODC[linIdx[i]*2]/div*mult+horz  ,ODC[linIdx[i]*2+1]/div*mult+vert,
						   ODC[linIdx[i]*2+2]/div*mult+horz,ODC[linIdx[i]*2+3]/div*mult+vert);
		}

		// Each stop is a filled square with sides of Y2/2 map units. One edge points toward (sX1,
		// sY1), and the other edge is perpendicular to it.
		if (Y > 1)
		
		for (int i=0;i<ile_S;i++) {
				if   (sW[i]==1){g.setColor(getCol(Colors[0]));}
				else		   {g.setColor(getCol(Colors[1])); }
				Xc=sX[i];				Yc=sY[i];
				X1s=sX1[i];				Y1s=sY1[i];
				Y1s =  -Yc+Y1s;  Xc-=X1s; 
				double T1=Y1s, T2=Xc;
				T1*=10;T2*=10;
				double Reg = Math.abs(T1) * Math.abs(T1) + Math.abs (T2) * Math.abs(T2);
				// If the two points coincide, Reg becomes 1 so the division works, and the square
				// collapses to a point.
				if (Reg <= 0) Reg = 1;
				// Dividing by M scales the vector (T1, T2) to length Y2/2.
				double M = Math.sqrt(Reg) / Y2 * 2.0;
				Y1s =(int)(T1/M);
				X1s =(int)(T2/M);
				
				g.drawLine(sX[i]  /div*mult+horz,sY[i]  /div*mult+vert,						   
						   (sX[i]+Y1s)/div*mult+horz,(sY[i]+X1s)/div*mult+vert);
				g.drawLine((sX[i]+Y1s-X1s)/div*mult+horz,(sY[i]+X1s+Y1s)/div*mult+vert,	
						   (sX[i]+Y1s)/div*mult+horz,(sY[i]+X1s)/div*mult+vert);
				g.drawLine((sX[i]+Y1s-X1s)/div*mult+horz,(sY[i]+X1s+Y1s)/div*mult+vert,
						   (sX[i]-X1s)/div*mult+horz,(sY[i]+Y1s)/div*mult+vert);
				int xpoint[] = new int[4], ypoint[] = new int[4];
				xpoint[0]=sX[i]/div*mult+horz;
				xpoint[1]=(sX[i]+Y1s)/div*mult+horz;
				xpoint[2]=(sX[i]+Y1s-X1s)/div*mult+horz;
				xpoint[3]=(sX[i]-X1s)/div*mult+horz;
				ypoint[0]=sY[i]/div*mult+vert;
				ypoint[1]=(sY[i]+X1s)/div*mult+vert;
				ypoint[2]=(sY[i]+X1s+Y1s)/div*mult+vert;
				ypoint[3]=(sY[i]+Y1s)/div*mult+vert;
				g.fillPolygon(xpoint,ypoint,4);				
				}

				
		g.setColor(getCol(Colors[5])) ;
		// Names are drawn at sXn/sYn, which Alt-drag can move independently of the stop itself.
		if ( miasto != 1 && Y > 1 && checkPrzyst.getState()) {
		
			if (div == 1)
            	g.setFont(new Font("Courier", Font.BOLD, Y));
			else g.setFont(new Font("Helvetica", Font.PLAIN, Y));
			for (int i=0;i<ile_S;i++)
				g.drawString(sNazwy[i].substring(4),
							 sXn[i]/div*mult+horz,sYn[i]/div*mult+vert);
		}
				   

        
		// The selected list entry is mapped through sIdx. A 45-degree wedge and a thin 5-degree
		// wedge with a larger radius point at the stop.
		if (cSlupki.isShowing()) {


			int ii = cSlupki.getSelectedIndex();
			if (ii>=0) { ii = sIdx[ii];
				g.setColor(Color.blue);
				g.fillArc(sX[ii]/div*mult+horz-15-Y,
						  sY[ii]/div*mult+vert-15-Y,
						  30+Y*2,30+Y*2,115,45);

				g.fillArc(sX[ii]/div*mult+horz-50-Y,
						  sY[ii]/div*mult+vert-50-Y,
						  100+Y*2,100+Y*2,135,5);
			}
				
		}
		   
		  			  
	}

	catch(Exception cex) {showStatus("P: "+cex.getMessage()) ;}
}





    /**
     * mouse_drag marks a zoom box in progress and nazwa_drag a label move. oldx/oldy is the last
     * drawn corner, where 0 means nothing is drawn yet.
     */
    boolean mouse_drag = false,
	        nazwa_drag = false;
	int     nazwa_idx;
    int     xstart=0,ystart=0,oldx=0,oldy=0;

	/**
	 * Zooms so that the dragged box fills the area; boxes smaller than 5 pixels are ignored.
	 */
	public boolean mouseUp(Event evt, int x, int y) {

		int dX=0,dY=0,mX,mY,dW;

		if (mouse_drag)
			{ mouse_drag = false;

			  dW = 2*hhorz;

			  
			  if (x>xstart){dX=x-xstart;mX=xstart+dX/2;}
			  else         {dX=xstart-x;mX=x+dX/2;}
			  if (y>ystart){dY=y-ystart;mY=ystart+dY/2;}
			  else         {dY=ystart-y;mY=y+dY/2;}
			  // A box that is relatively taller than the area is fitted by its height against
			  // 2*hvert.
			  if (dY*hhorz > dX*hvert )
				{dX=dY;dW=2*hvert;}

			   if (dX < 5) return true ;

			   
			  short ndiv;
			  ndiv = div; 
			  // For example, with div 20, a box 100 wide and an area 500 wide: 20*100/500 = 4.
			  div=(short)(div*dX/dW);
			  if (div == 0) {div = 1;}
			  
			  short horz1=horz,vert1=vert;

			  // Moves the box centre mX to the area centre. An offset of -50 pixels at the old
			  // scale becomes -250 when ndiv/div is 5.
			  horz=(short) (hhorz   + ((horz1-mX) *ndiv/div)*mult);
			  vert=(short) (hvert   + ((vert1-mY) *ndiv/div)*mult);
              
			  horz += bigPanel.size().width;
			  SetScrolls();
			  repaint();
 		}
 		// Adds the mouse displacement in pixels to the stored label position.
 		if (nazwa_drag) { nazwa_drag=false;
 						  sXn[nazwa_idx]+=x-xstart;
 						  sYn[nazwa_idx]+=y-ystart;
 						  repaint();
 						}
				
		return true;
	}

    public void destroy() {
    }

      // converts Windows-1250 Polish letters to Unicode
      String sTransform(String in) {
      // Builds the result one character at a time. Characters up to 128, and higher ones without a
      // matching branch, are copied unchanged.
      String out = "";
      char []ch = new char[1] ; 

      for (int i=0;i<in.length();i++){

              in.getChars(i,i+1,ch,0);

              if (ch[0]>128) {

                if (ch[0] == 185) ch[0] = 261;
                   else
                if (ch[0] == 234) ch[0] = 281;
                   else
                if (ch[0] == 156) ch[0] = 347;
                   else
                if (ch[0] == 179) ch[0] = 322;
                   else
                if (ch[0] == 243) ch[0] = 243;
                   else
                if (ch[0] == 241) ch[0] = 324;
                   else
                if (ch[0] == 191) ch[0] = 380;
                   else
                if (ch[0] == 198) ch[0] = 262;
                   else
                if (ch[0] == 163) ch[0] = 321;
                   else
                if (ch[0] == 230) ch[0] = 263;

                   else
                if (ch[0] == 211) ch[0] = 211;
                   else
                if (ch[0] == 202) ch[0] = 280;
                   else
                if (ch[0] == 175) ch[0] = 379;
                   else
                if (ch[0] == 163) ch[0] = 321;
                   else
                if (ch[0] == 209) ch[0] = 323;
                   else
                if (ch[0] == 165) ch[0] = 260;
                   else
                if (ch[0] == 143) ch[0] = 377;
                   else
                if (ch[0] == 140) ch[0] = 346;
                   else
                if (ch[0] == 159) ch[0] = 378;

              }

               out +=  new String(ch);

     }

     return out;
     }


    /**
     * Orders the corners so drawRect gets a non-negative width and height. In XOR mode, drawing
     * the same box twice erases it.
     */
    void dR(Graphics g, int x1,int y1,int x2,int y2){

    	int x,y;

    	if (x1>x2) {x=x1;x1=x2;x2=x;}
    	if (y1>y2) {y=y1;y1=y2;y2=y;}
    	g.drawRect(x1,y1,x2-x1,y2-y1);

    	}

    /**
     * Returning false tells AWT that no further updates for the image are needed.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y,int w, int h) {return false;}

    /**
     * Runs outside a browser, with JBusMapFrame as the applet stub. The frame is shown and hidden
     * first so its insets are known when sizing a 700 by 500 client area.
     */
    public static void main(String args[]) {
		JBusMapFrame f = new JBusMapFrame("JBusMap");
		f.show();
		f.hide();
		f.resize(f.insets().left + f.insets().right + 700, f.insets().top + f.insets().bottom + 500);
		JBusMap ob = new JBusMap();
		ob.setStub(f);
		f.add("Center", ob);
		ob.m_fStandAlone = true;
		ob.init();
		ob.start();
		f.show();
		}


    /**
     * Writes one text line per stop, with label x, label y and the full name, ended by CR LF, to a
     * fixed local file.
     */
    public void WriteDane7(){
	  	try{
	  		FileOutputStream f = new FileOutputStream("e:\\dane7.bin");
	  		DataOutputStream d = new DataOutputStream (f); 
	  		for (int i=0;i<ile_S;i++) {
	  			d.writeBytes(String.valueOf(sXn[i])+" "+
	  				String.valueOf(sYn[i])+        " "+sNazwy[i]);
				d.writeByte(13);
				d.writeByte(10);
	  		}
	  		d.close();
			} 
				catch (Exception e) {e.printStackTrace();} 
	}	

    /**
     * Creates the thread only when none exists; stop clears the field.
     */
    public void start() {
		if (m_JBusMap == null) {
			m_JBusMap = new Thread(this);
			m_JBusMap.start();
		}
	}


	public String getAppletInfo() {
		return "JBusMap (c) Acme 1999";
	}

	/**
	 * A press on a stop opens its timetable page, named by the four-character code, in a new
	 * window. Otherwise it may start a label move or a zoom box.
	 */
	public boolean mouseDown(Event evt, int x, int y) {
		int Y ;
		int idx = 0 ;


    	// The same hit radius as in mouseMove, but without the 5-pixel minimum.
    	Y = div_start/divider / div*mult/3*2;

		for (idx=0;idx<ile_S;idx++) {
			 int px = sX[idx]/div*mult + horz;
			 int py = sY[idx]/div*mult + vert;
			 if (x < px+Y && x > px-Y &&
				 y < py+Y && y > py-Y)  break;
		}


		if (idx<ile_S) {

					try{URL base = getCodeBase();                   				 
					       URL url = new URL(base+"../rozklady/p/p"+							  
							  				  sNazwy[idx].substring(0,4)+".htm");
					      getAppletContext().showDocument(url,"_blank");
						  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					} 
					catch (IOException e) {
					showStatus(e.getMessage());
					}
				}

				// The test matches Alt with no other modifier. Alt-press near a label starts
				// moving that label instead of a zoom box.
				if (evt.modifiers == Event.ALT_MASK ){	
			
			        	Y = div_start/divider / div*mult/3*2;
	
				
					for (idx=0;idx<ile_S;idx++){
						 int px = sXn[idx]/div*mult + horz;
						 int py = sYn[idx]/div*mult + vert;
						 if (x < px+Y && x > px-Y &&
							 y < py+Y && y > py-Y)  break;
					}
					if (idx<ile_S) {
					nazwa_drag = true;nazwa_idx = idx;
					xstart=x;ystart=y;
				}
				return true;
				}

			
				

        // idx reaches ile_S only when the scan found no stop, so pressing on a stop never starts a
        // zoom box.
        if (idx==ile_S) {

            mouse_drag = true;
			xstart=x;ystart=y;
			oldx = 0;oldy=0;

        	}
		return true;
	}


	public boolean action(Event evt, Object arg) 
	{     int idx;    

        if (evt.target == cLinie) {repaint();return true;}       
		

	    if (evt.target == butRozklad) {


		try{URL base = getCodeBase();
				       URL url = new URL(base+"a.html");
				      getAppletContext().showDocument(url,"Rozkład");
				} 
				catch (IOException e) {
				showStatus(e.getMessage());
				}
		return true;
		}
	    // Toggles the stop list. A "wait" note is painted first because validate and the list can
	    // take time to appear.
	    if (evt.target == butPrzyst) {
		if (!_slupki) {
			Graphics g=getGraphics();

				g.setFont(new Font("Helvetica", Font.BOLD, 15));
				g.setColor(Color.white);
				g.fillRect(bigPanel.size().width,0,(bigPanel.size().width*5)/2,size().height);
				g.setColor(Color.black);
				g.drawString("Czekaj...",bigPanel.size().width+5,lHeader.size().height+20);
		 		cSlupki.w = (bigPanel.size().width*5)/2 ;	

		 		bigPanel.add("Center",cSlupki);
			
				butPrzyst.setLabel("Przystanki <<"); 
				// validate must run before the list width is read, because the list has no size
				// until it is laid out. Shifting horz and hhorz by half that width keeps the map
				// centred in the narrower area.
				validate();
				horz += cSlupki.size().width/2;
				hhorz -= cSlupki.size().width/2;
				_slupki = true;
			
			repaint();
			}
			else {
   			// Reverses the shift using the width read before the list is removed.
   			horz -= cSlupki.size().width/2;
			hhorz += cSlupki.size().width/2;

			cSlupki.deselect(cSlupki.getSelectedIndex());

            	bigPanel.remove(cSlupki);
            	butPrzyst.setLabel("Przystanki >>") ;
			
				   validate();
				_slupki = false;

			repaint();
			}
		return true;
		}

	   
	   // Zooms in by cutting div by a third, and by at least one: 9 becomes 6, and 2 becomes 1.
	   // The offset is then rescaled about the area centre.
	   if (evt.target == butPowieksz) { 
			short ndiv = div ;
			short mult1  = mult ;
			div-=div/3 ;	
			if (div == ndiv  ) div-- ;
			if (div <= 0) {div = 1;}
			horz =(short)(hhorz +((horz-hhorz - bigPanel.size().width)*ndiv/ div)*mult/mult1);
			vert =(short)(hvert +((vert -hvert )*ndiv/ div)*mult/mult1);
			horz += bigPanel.size().width;
			SetScrolls();
			repaint();
		return true;
		}
		
	   // Zooming out first undoes mult 2; otherwise div grows by a third, and by at least one, so
	   // 1 becomes 2.
	   if (evt.target == butPomniejsz) { 
			short ndiv = div ;
			short mult1  = mult ;
			if (mult == 2) mult = 1; else
			{div+=div/3 ;	
			if (div == ndiv  ) div++ ;}
			if (div <= 0) {div = 1;}
			horz =(short)(hhorz +((horz-hhorz - bigPanel.size().width)*ndiv/ div)*mult/mult1);
			vert =(short)(hvert +((vert -hvert )*ndiv/ div)*mult/mult1);
			horz += bigPanel.size().width;
			SetScrolls();
			repaint();
		return true;
		}

	   // Clears size_inited so the next paint refits the whole map; SetScrolls here still uses the
	   // old scale.
	   if (evt.target == butStandard) { 
		size_inited = false;
		SetScrolls();

			repaint();
		return true;
		}

	    // Fits the view to the bounding box of the selected line's segments.
	    if (evt.target == butTrasa) { 


		TestZip();


			idx = cLinie.getSelectedIndex() ; 
			
			if (idx > 0 ){
				short minx = 0;short maxx = 0;short miny = 0; short maxy = 0;
					for (int i=linStart[idx-1];i<=linEnd[idx-1];i++)
					  if (linIdx[i]*2+3<ile_ODC){
						  // Zero means "not yet set" for the minimums, so a coordinate of 0 is
						  // never kept as a minimum.
						  if (minx == 0 || ODC[linIdx[i]*2] < minx ) minx = ODC[linIdx[i]*2];
						  if (minx == 0 || ODC[linIdx[i]*2+2] < minx ) minx = ODC[linIdx[i]*2+2];
						  if ( ODC[linIdx[i]*2] > maxx ) maxx = ODC[linIdx[i]*2];
						  if ( ODC[linIdx[i]*2+2] > maxx ) maxx = ODC[linIdx[i]*2+2];
						  if (miny == 0 || ODC[linIdx[i]*2+1] < miny ) miny = ODC[linIdx[i]*2+1];
						  if (miny == 0 || ODC[linIdx[i]*2+3] < miny ) miny = ODC[linIdx[i]*2+3];
						  if ( ODC[linIdx[i]*2+1] > maxy ) maxy = ODC[linIdx[i]*2+1];
						  if ( ODC[linIdx[i]*2+3] > maxy ) maxy = ODC[linIdx[i]*2+3];

					  }
					
					int kX = size().width-bigPanel.size().width;
					// Unlike the full-map fit, this fit also subtracts the status label's height.
					int kY = lHeader.size().height+lPrzystanek.size().height;
  					kY = size().height-kY; 
  					short dX = (short)((maxx-minx)*1.3/kX);
  					short dY = (short)((maxy-miny)*1.3/kY);
  					if (dX > dY) div = dX; else div = dY ;
  					if (div <= 0) div = 1;
  					mult = 1;
  
  
  					horz = (short) ( ((-(minx+maxx)/2)/div*mult) + kX/2 );
  					vert = (short) ( ((-(miny+maxy)/2)/div*mult) + kY/2 );
					horz += bigPanel.size().width;
					vert += lHeader.size().height/2;

				}

			  SetScrolls();

			  repaint();

		return true;
		}
		
	   if (evt.target == checkPrzyst) { 
 		
		repaint();
		return true;
		}
	
		
			
		


		return true;

	}
		
	/**
	 * Opens the first entry of a zip file at a fixed local path. Each read of up to 10 bytes
	 * overwrites the start of the 100-byte buffer, and the buffer is then shown as text in
	 * lPrzystanek.
	 */
	public void TestZip(){
		
		try{
  			FileInputStream fi = new FileInputStream("e:\\danezip.bin") ;
  			ZipInputStream f = new ZipInputStream(fi);
  			byte[] b=new byte [100];
  			        f.getNextEntry();
					int s = 0, ss = 0;
					do {s = f.read(b,0,10); ss += s;}
					while (s>0);
  			String s1 = new String(b);
  			lPrzystanek.setText(s1);
  			f.close();
  		} 
  			catch (Exception e) {e.printStackTrace();
  								lPrzystanek.setText(e.getMessage());} 
	
	}

	/**
	 * Sleeps in 50 ms steps; an interrupt calls stop.
	 */
	public void run() {
	while (true) {
		try {
			Thread.sleep(50L);
		} catch (InterruptedException e) {
			stop();
		}
	}
}


	
	public void init() {


		// Components must exist before the loader thread starts, since it is given this applet.
		makeLayout();
		JLoadThread cPaski = new JLoadThread(this);
		cPaski.start();





	}

	public boolean handleEvent(Event evt) {

				// The list index goes through sIdx because LoadChoice adds only entries with names
				// longer than 5. Centring happens only when zoomed in past div_start.
				if (evt.id == Event.LIST_SELECT) {
					int ii = cSlupki.getSelectedIndex();
	 	            // Centring places the chosen stop at the area centre, offset by bigPanel's
	 	            // width.
	 	            if ((div     <  div_start) && ii>=0 ) {
					 ii = sIdx[ii] ;
 					int xx = sX[ii]/div*mult;
  					int yy = sY[ii]/div*mult;
  					horz = (short) (bigPanel.size().width + hhorz - xx);
 					vert = (short) (hvert - yy);
 					}

					repaint();
					return true;
		        }	

				// The scrollbar value is subtracted from the offset, and SetScrolls then resets
				// the value to 0. Moving to 30 shifts the map 30 pixels and re-centres the thumb
				// range.
				if (evt.target == vScroll) { 
   				vert-=vScroll.getValue();
   				SetScrolls();
  				repaint();
				return true;
				}
				if (evt.target == hScroll) { 
				horz-=hScroll.getValue();
    			SetScrolls();
				repaint();
				return true;
				}
				
				return super.handleEvent(evt);
	}


	/**
	 * The value is always 0 and the visible amount is the full area. The range covers the map's
	 * on-screen extent plus a quarter of the area on each side. With hhorz 250, the line step is
	 * 31 and the page step 125.
	 */
	void SetScrolls() {
		 	hScroll.setValues(0,2*hhorz,(minX /div)*mult+horz-hhorz/2,
				(maxX/div)*mult+horz+hhorz/2);
			vScroll.setValues(0,2*hvert,(minY /div)*mult+vert-hvert/2,
				(maxY/div)*mult+vert+hvert/2);		

			hScroll.setLineIncrement(hhorz/8);
			vScroll.setLineIncrement(hvert/8);
			hScroll.setPageIncrement(hhorz/2);
			vScroll.setPageIncrement(hvert/2);
	}
		
		
	/**
	 * Erases the previous box by XOR-redrawing it, then draws the new one.
	 */
	public boolean mouseDrag(Event evt, int x, int y) {
		if (mouse_drag)
        {
		    Graphics g= getGraphics();
		    g.setXORMode(Color.white);
		   
		    if (oldx!=0 && oldy!=0) dR(g,xstart,ystart,oldx,oldy);
		    
			dR(g,xstart,ystart,x,y);
			oldx = x;oldy = y;
		}	
		
		return true;

	}



    /**
     * Fills the stop list with entries whose names are longer than 5 characters, recording each
     * list position's stop index in sIdx. The line choice starts with the placeholder.
     */
    void  LoadChoice(){
		

		sIdx = new short[ile_S];
		int ii=0;
		for (int i=0;i<ile_S;i++)
			if (sNazwy[i].length()>5) {
				cSlupki.addItem(sNazwy[i].substring(4));
				sIdx[ii] =(short) i; ii+=1;
			}


		cLinie.addItem("Linie:");
			for (int i=0;i<ile_L;i++)
				cLinie.addItem(sLinie[i]);
			
  	}											 

    Label  lAut,lTram;
	Button   butPowieksz,butPomniejsz,butStandard,
             butTrasa,
	         butPrzyst,
	         butRozklad;
	Checkbox checkPrzyst;
	Scrollbar vScroll,hScroll;
	Choice cLinie   ;
	JBusList      cSlupki   ;
			
	Label      lWybierzLinie,lWybierzSlupki,
	           lHeader,lPrzystanek;

	Panel panel,bigPanel ;
    Image iLogo;
	JLogo cLogo;
	
    
 
  /**
   * Chooses between the layout and drawing variants 1 and 2.
   */
  int miasto = 2;


  private  Thread m_JBusMap = null;

	private boolean m_fStandAlone = false;


  String Title       = new String("Plan sieci komunikacji miejskiej");

  String lPowieksz  = new String("Powiększ") ;
  String lPomniejsz = new String("Pomniejsz") ;
  String lCalaMapa  = new String("Cała mapa");
  short    divider  = 3;

	       
  /**
   * The stop arrays below are parallel and indexed by stop; sNazwy holds a four-character code
   * followed by the name.
   */
  short    ile_S ;
  String[] sNazwy  ;
  short[]  sIdx ;
  short[]  sX ;                           
  short[]  sY ;
  /**
   * The point each stop marker is turned toward.
   */
  short[]  sX1 ;
  short[]  sY1 ;
  short[]  sXn ;
  short[]  sYn ;
  /**
   * A value of 1 selects Colors[0] for the marker, and any other value selects Colors[1].
   */
  short[]  sW ;
	
   short  ile_gr ;
  short[] sgX ;
  short[] sgY ;
  String[] sGrafika;
  
  /**
   * linStart and linEnd are inclusive ranges into linIdx per line, and each linIdx entry is a
   * point index into ODC.
   */
  short ile_L ;
  short ile_Idx ;
  String[] sLinie ;
  short[] linIdx  ;
  short[] linStart;
  short[] linEnd;      
  
  String[] sT ;
  
  /**
   * Palette numbers for getCol: 0 and 1 for markers, 2 for the background, 3 for segments, 4 for
   * the selected line and 5 for text.
   */
  short[] Colors ;

}
