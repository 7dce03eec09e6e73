import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

class JLogo extends Canvas implements ImageObserver
{
	Image img = null;
	JBusMap app = null;
	
	public void paint(Graphics g)
	{
	    if (img!=null)
	    {
			int w=img.getWidth(this);
			int h=img.getHeight(this);
	    	if((w>0)&&(h>0)&&(this.size().width>0)&&(this.size().height>0))
	    	{
	    		// rysuje to co ma byc narysowane	- wysokosc jest ta sama
	    		int xx=size().height*w/h;       // i z obliczen wychodzi szerokosc
	    		int yy=size().height;
				int yx=(size().width-xx)/2;		// wysrodkowanie w poziomie
	    		int yy2=0;
	    		// scal wiec
				if(xx>size().width)				// liczone dla xx,yy - czy obrazek zmiesci sie
				{	xx=size().width;			// i liczone dla zmieszczenia sie w nowych x i y
					// For example, a 200x50 canvas and an 800x100 image give xx=400, which is too
					// wide. The image is then fitted to the width as 200x25 and moved 12 pixels
					// down.
					yy=size().width*h/w;
					yy2=(size().height-yy)/2;
					yx=0;
				}
				// Nothing is drawn until the scaled copy is ready, and imageUpdate repaints later.
				if(prepareImage(img, xx, yy, this)) g.drawImage(img, yx, yy2, xx, yy, this);
			}
			else g.drawImage(img, 0, 0, this);
		}
	}
	
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{	validate();
		if((infoflags&ImageObserver.ALLBITS)>0)
			if(app!=null)app.bigPanel.validate();
		repaint();
		// Returning true keeps image updates coming.
		return true;
	}

	public Dimension preferredSize() {	return new Dimension(10,10);	}

}
