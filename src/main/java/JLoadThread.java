/*
 * Background loader that reads the map data files from the applet's code base in a fixed order and
 * writes the results straight into fields of the given JBusMap. After each stage it raises
 * app._load (10, 30, 50, 100, 150, 175) and repaints, so progress can be shown. odc_read is set
 * after the first file, and data_read only once every file has been read. Later stages depend on
 * earlier ones: dane3 arrays are sized by the stop count from dane2. Any exception skips the
 * remaining stages and leaves data_read false.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;

public class JLoadThread extends Thread
{
	JBusMap app;
	
	JLoadThread(JBusMap bm) { app=bm; }
	
	public void run()
	{
		try
		{	URL u=app.getCodeBase();
			short i,k1,k2;
			short idx;
			app._load=10; app.repaint();
			// dane1.bin - trasa wszystkich linii w ODC
			URL url=new URL(u+"dane1.bin");
			InputStream is=url.openStream();
			DataInputStream data=new DataInputStream(is);
			// Header of big-endian shorts: count, three ignored values, then minX, maxX, minY,
			// maxY.
			app.ile_ODC = data.readShort();
			// A zero count is only reported; loading continues with an empty array.
			if (app.ile_ODC == 0) app.showStatus(" Brak danych ");
			// Limity i pominiecie informacji nie wykorzystywanej
			data.readShort();
			data.readShort();
			data.readShort();
			app.minX = data.readShort();
			app.maxX = data.readShort();
			app.minY = data.readShort();
			app.maxY = data.readShort();
			// czytanie doslowne
			app.ODC=new short[app.ile_ODC];
			for (i=0; i<app.ile_ODC; i++)
			{	app.ODC[i] = data.readShort();
				// Midway progress step, e.g. at i=500 when there are 1000 entries.
				if(i==app.ile_ODC/2) {app._load=30; app.repaint();}
			}
			data.close();
			app._load=50;
			// Set as soon as ODC and the bounds are filled, before the remaining files arrive.
			app.odc_read=true;
			app.repaint();
			// dane2.bin - nazwy przystankow itp.
			url=new URL(u+"dane2.bin");
			is=url.openStream();
			data=new DataInputStream(is);
			// Text file: the count, that many names, then a title line, then a divider line.
			app.ile_S = (short)Integer.parseInt(data.readLine());
			app.sNazwy = new String[app.ile_S];
			for (i=0; i<app.ile_S; i++)	app.sNazwy[i]=app.sTransform(data.readLine());
			// Tytul
			String t=app.sTransform(data.readLine());
			if(t.length()>1) { app.Title=t; app.lHeader.setText(t); }
			// Podzialka
			String ds=data.readLine();
			// An empty line keeps the divider's existing value.
			if(ds.length()>0) app.divider=(short)Integer.parseInt(ds);
			data.close();
			app._load = 100; app.repaint();
			// dane3.bin - nazwy, indeksy, wspolrzedne przystankow, itp.
			url=new URL(u+"dane3.bin");
			is=url.openStream();
			data=new DataInputStream(is);
			app.sX  = new short[app.ile_S];
			app.sY  = new short[app.ile_S];
			app.sX1 = new short[app.ile_S];
			app.sY1 = new short[app.ile_S];
			app.sXn = new short[app.ile_S];
			app.sYn = new short[app.ile_S];
			app.sW  = new short[app.ile_S];
			for (i=0; i<app.ile_S; i++)
			{	String instr=data.readLine();  k1=0;  k2=6;
				app.sX[i] = (short)Integer.parseInt(instr.substring(k1,k2)); k1+=7; k2+=7;
				app.sY[i] = (short)Integer.parseInt(instr.substring(k1,k2)); k1+=7; k2+=7;
				app.sX1[i] = (short)Integer.parseInt(instr.substring(k1,k2)); k1+=7; k2+=7;
				app.sY1[i] = (short)Integer.parseInt(instr.substring(k1,k2)); k1+=7; k2+=7;
				app.sXn[i] = (short)Integer.parseInt(instr.substring(k1,k2)); k1+=7; k2+=7;
				app.sYn[i] = (short)Integer.parseInt(instr.substring(k1,k2)); k1+=7; k2+=7;
				app.sW[i] = (short)Integer.parseInt(instr.substring(k1,k2));
			}
			data.close();
			app._load = 150; app.repaint();
			// dane4.bin - indeksy ODC dla linii
			url=new URL(u+"dane4.bin");
			is=url.openStream();
			data=new DataInputStream(is);
			// Each record holds a short name length, that many raw bytes taken one per character,
			// a short count, and that many shorts.
			app.ile_Idx = data.readShort();
			app.ile_L = data.readShort();
			app.sLinie = new String[app.ile_L];
			app.linIdx = new short[app.ile_Idx];
			app.linStart = new short[app.ile_L];
			app.linEnd = new short[app.ile_L];
			byte b; short u_line; short adr=0;
			for(idx=0; idx<app.ile_L; idx++)
			{	k1=data.readShort(); app.sLinie[idx]="";  for(u_line=0; u_line<k1; u_line++) { b=data.readByte(); app.sLinie[idx]+=(char)b; }
				// Inclusive range into linIdx: a first record with 5 entries gets 0..4 and the
				// next starts at 5; a zero count gives an end one below its start.
				k1=data.readShort(); app.linStart[idx]=adr;  app.linEnd[idx]=(short)(adr+k1-1);
				for(u_line=0; u_line<k1; u_line++) { app.linIdx[adr+u_line]=data.readShort(); }
				adr+=k1;
			}
			data.close();
			app._load = 175; app.repaint();
			// -- Wszystko wczytane....
			app.validate();
			app.repaint();
			// wybor linii w podrecznym menu
			app.LoadChoice();
			app.cLinie.show();
			// ---------------------------------------------------------------
			if(app.miasto==2)
			{	URL logourl=new URL(u+"logo.jpg");
				app.iLogo=app.getImage(logourl);
				// przekazuje do kanwy
				app.cLogo.img=app.iLogo;
				app.cLogo.repaint();	// displays it
			}
			// ---------------------------------------------------------------
			// kolory.txt - dane o kolorach
			url=new URL(u+"kolory.txt");
			is=url.openStream();
			data=new DataInputStream(is);
			app.Colors = new short[6];
			k1=0;
			// Exactly six lines are read; a missing line makes parseInt throw and stops loading.
			app.Colors[k1++]=(short)Integer.parseInt(data.readLine());
			app.Colors[k1++]=(short)Integer.parseInt(data.readLine());
			app.Colors[k1++]=(short)Integer.parseInt(data.readLine());
			app.Colors[k1++]=(short)Integer.parseInt(data.readLine());
			app.Colors[k1++]=(short)Integer.parseInt(data.readLine());
			app.Colors[k1++]=(short)Integer.parseInt(data.readLine());
			data.close();
			// ---------------------------------------------------------------
			// dane5.bin - przystanki na grafice
			if(app.miasto==1)
			{	url=new URL(u+"dane5.bin");
				is=url.openStream();
				data=new DataInputStream(is);
				// Each line after sTransform has x in columns 0-5, y in 7-12, and its label from
				// column 21 on.
				app.ile_gr = (short)Integer.parseInt(data.readLine());
				// w pierwszej linii ilosc pozycji
				app.sgX=new short[app.ile_gr];
				app.sgY=new short[app.ile_gr];
				app.sGrafika = new String[app.ile_gr];
				for (i=0; i<app.ile_gr; i++)
				{	String s=app.sTransform(data.readLine());
					app.sgX[i] = (short)Integer.parseInt(s.substring(0,6));
					app.sgY[i] = (short)Integer.parseInt(s.substring(7,13));
					app.sGrafika[i] = s.substring(21);
				}
				data.close();
			}
			app.data_read = true;
			app.validate();
			app.repaint();
			stop();
		}
		catch (Exception e)
		{
			// The message is shown both in the label and as status.
			app.lPrzystanek.setText(e.getMessage());
			app.showStatus(e.getMessage());
			stop();
		}
	}
}
